package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.services.SongService;

import org.junit.Test;

public class HomeTest extends AppTestBase {

    private void answerHome(String activated) {
        server.answer("plus/settings", "{\"geo\":{\"country\":{\"code\":\"AE\"}}}");
        server.answer("action=live&scope=audio", "{\"now\":[{\"title\":\" Breakfast \",\"image\":\"a.jpg\"}]}");
        server.answer("action=latest_audio", "{\"data\":[{\"id\":\"7\",\"title\":\"Podcast One\"}]}");
        server.answer("action=posts", "{\"data\":[]}");
        server.answer("getLatestShows", "{\"data\":[{\"id\":\"42\",\"name\":\"Drive\"}]}");
        server.answer("plus/getchanneldetails", "{\"activated\":\"" + activated + "\",\"playback_url\":\"http://v.invalid/live.m3u8\"}");
    }

    @Test
    public void homeShowsNowPlayingAndOneSectionPerList() {
        answerHome("1");
        MainActivity activity = open(3);

        assertEquals("Breakfast", ((TextView) activity.findViewById(R.id.text_header_sub)).getText().toString());
        RecyclerView sections = activity.findViewById(R.id.recycler_main);
        assertEquals(2, sections.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play_live).getVisibility());

        click(activity.findViewById(R.id.btn_play));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SongService.class.getName(), service.getComponent().getClassName());
        assertEquals("play_live", service.getStringExtra("song_id"));
        assertNotNull(server.last("plus/getchanneldetails"));
    }
}
