/*
 * Tests the schedule screen that open(7) brings up. The stored language picks which title field is
 * shown, start and end times become one range, and a click plays the item through SongService. The
 * second test turns a failed load into a retry whose empty reply shows the no-data message without
 * a retry button.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.services.SongService;

import org.junit.Test;

public class ScheduleTest extends ScreenTestBase {

    @Test
    public void scheduleIsListedInTheStoredLanguageAndAnItemPlays() {
        // Stored before open so the screen is already in English when it is shown.
        storeLanguage("EN");
        server.answer("action=get_schedule", "{\"data\":[{\"id\":\"701\",\"title\":\"Morning\",\"title_en\":\" Morning EN \","
                + "\"title_ar\":\"Sabah\",\"start_time\":\"07:00:00\",\"end_time\":\"10:00:00\"},"
                + "{\"id\":\"702\",\"title\":\"Drive\",\"title_en\":\"Drive EN\",\"title_ar\":\"Drive AR\"}]}");
        MainActivity activity = open(7);

        assertEquals("10", server.last("action=get_schedule").query().get("channel_id"));
        RecyclerView list = activity.findViewById(R.id.recycler_main);
        assertEquals(2, list.getAdapter().getItemCount());
        // title_en is shown trimmed of its spaces; title and title_ar are not shown in English.
        assertEquals("Morning EN", text(row(list, 0), R.id.program_name));
        // Seconds are dropped and " UAE" is appended, so 07:00:00 and 10:00:00 give "07:00 - 10:00
        // UAE"; a row without times hides the time view.
        assertEquals("07:00 - 10:00 UAE", text(row(list, 0), R.id.media_time));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.media_time).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_browse_program).getVisibility());

        click(row(list, 1));
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(SongService.class.getName(), play.getComponent().getClassName());
        assertEquals("702", play.getStringExtra("song_id"));
        // The playing title comes from title, not from the English title shown in the row.
        assertEquals("Drive", SongService.currentSongTitle);
    }

    @Test
    public void aFailedScheduleOffersRetryAndAnEmptyOneShowsNoData() {
        server.answer("action=get_schedule", 500, "{}");
        MainActivity activity = open(7);
        View error = activity.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, error.findViewById(R.id.btn_error_retry).getVisibility());

        server.answer("action=get_schedule", "{\"data\":[]}");
        click(error.findViewById(R.id.btn_error_retry));
        // The count of 2 shows that the retry sent a new request.
        assertEquals(2, server.count("action=get_schedule"));
        assertEquals(activity.getString(R.string.str_no_data_found), text(error, R.id.tv_error_msg));
        // Unlike a failure, an empty result hides the retry button.
        assertEquals(View.GONE, error.findViewById(R.id.btn_error_retry).getVisibility());
    }
}
