/*
 * Tests the search screen that open(6) brings up. Blank input sends nothing, and a keyword is
 * trimmed and sent with the channel id. Results are listed, and a result plays through SongService
 * and sets an analytics screen name. A search from the keyboard that finds nothing shows the
 * no-data message in place of the list.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.tv.startfmmobile.services.SongService;

import org.junit.Test;

public class SearchTest extends ScreenTestBase {

    @Test
    public void searchListsTheResultsAndAnEpisodePlays() {
        server.answer("action=search", "{\"data\":[{\"id\":\"3001\",\"title\":\"Episode 12\",\"series_title\":\"Morning Show\","
                + "\"show_name\":\"Morning Show\",\"season_name\":\"S1\",\"date\":\"2024-05-02\"},{\"id\":\"3002\",\"title\":\"Episode 7\"}]}");
        MainActivity activity = open(6);
        EditText field = activity.findViewById(R.id.et_search);

        field.setText("   ");
        click(activity.findViewById(R.id.btn_search));
        // Text of only spaces sends no request.
        assertEquals(0, server.count("action=search"));

        field.setText(" morning show ");
        click(activity.findViewById(R.id.btn_search));
        // Surrounding spaces are trimmed before the keyword is sent.
        assertEquals("morning show", server.last("action=search").query().get("keyword"));
        assertEquals("10", server.last("action=search").query().get("channel_id"));
        RecyclerView list = activity.findViewById(R.id.recycler_main);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // The row's name shows the series or show name, both "Morning Show" here, rather than the
        // episode title.
        assertEquals("Morning Show", text(row(list, 0), R.id.event_name));
        // 2024-05-02 is shown as the day, the month name translateMonthName gives for May, and the
        // year.
        assertEquals("02 مايو 2024", text(row(list, 0), R.id.event_date));

        click(row(list, 0));
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(SongService.class.getName(), play.getComponent().getClassName());
        assertEquals("3001", play.getStringExtra("song_id"));
        assertEquals("Episode 12", SongService.currentSongTitle);
        // The screen name joins "starfm", the show name, the season and the episode title with " -
        // ".
        assertEquals("starfm - Morning Show - S1 - Episode 12", FirebaseAnalytics.getCurrentScreen());

        server.answer("action=search", "{\"data\":[]}");
        field.setText("nothing");
        // The keyboard search action is expected to send the same search as the button; settle()
        // runs before the checks.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("nothing", server.last("action=search").query().get("keyword"));
        View error = activity.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.str_no_data_found), text(error, R.id.tv_error_msg));
        assertEquals(View.GONE, list.getVisibility());
    }
}
