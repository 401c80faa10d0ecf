/*
 * Tests the catchup screen, req_frag 5. The screen loads one channel_catchup reply that holds
 * items for today, yesterday and the day before, and switches between those days through a popup
 * without asking the server again. chooseDay opens the popup, clicks a row and checks that the
 * popup closed. A failed load shows the error view, whose retry requests again, and a day with no
 * items shows the no-data message in place of the list.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.services.SongService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CatchupTest extends ScreenTestBase {

    /**
     * Sets title_en and title_ar to the title plus " EN" or " AR", so an assertion can tell which
     * language field a row shows; the rows here show the AR one.
     */
    private static String item(String id, String title, String start, String end) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"title_en\":\"" + title + " EN\",\"title_ar\":\""
                + title + " AR\",\"start_time\":\"" + start + "\",\"end_time\":\"" + end + "\"}";
    }

    private void chooseDay(MainActivity activity, int day) {
        click(activity.findViewById(R.id.rl_days));
        // The popup is found as the latest PopupWindow the application has shown, so the lookup
        // must come after the click that opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView days = popup.getContentView().findViewById(R.id.recycler_popup);
        // The popup has three rows even when the reply holds only today's items, as in the second
        // test.
        assertEquals(3, days.getAdapter().getItemCount());
        click(row(days, day));
        assertFalse(popup.isShowing());
    }

    @Test
    public void threeDaysFromOneReplySwitchedByThePopupAndAnItemPlays() {
        // The today_catch, yesterday and b4yesterday arrays map to popup rows 0, 1 and 2. The
        // items of the last day have empty start or end times, which the time row is checked
        // against.
        server.answer("action=channel_catchup", "{\"today_catch\":[" + item("601", "Morning", "07:00:00", "10:00:00") + ","
                + item("602", "Midday", "10:00:00", "13:00:00") + "],\"yesterday\":[" + item("611", "Drive", "16:00:00", "19:00:00")
                + "],\"b4yesterday\":[" + item("621", "Chart", "12:00:00", "") + "," + item("622", "Night", "", "")
                + "," + item("623", "Late", "", "") + "]}");
        MainActivity activity = open(5);
        assertEquals(1, server.count("action=channel_catchup"));
        RecyclerView list = activity.findViewById(R.id.recycler_main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Midday AR", text(row(list, 1), R.id.program_name));
        // Times are cut to hours and minutes and get a UAE suffix, so 10:00:00 and 13:00:00 become
        // "10:00 - 13:00 UAE".
        assertEquals("10:00 - 13:00 UAE", text(row(list, 1), R.id.media_time));

        chooseDay(activity, 2);
        assertEquals(activity.getString(R.string.day_before_yesterday), text(activity.findViewById(R.id.ll_parent), R.id.text_day));
        assertEquals(3, list.getAdapter().getItemCount());
        // Item 621 has an empty end_time, and its time row is hidden rather than showing half a
        // range.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.media_time).getVisibility());

        chooseDay(activity, 1);
        assertEquals(activity.getString(R.string.day_yesterday), text(activity.findViewById(R.id.ll_parent), R.id.text_day));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Drive AR", text(row(list, 0), R.id.program_name));
        click(row(list, 0));
        // Playing an item starts SongService with the item id as song_id, and the static title is
        // set from the plain title, not the AR one.
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(SongService.class.getName(), play.getComponent().getClassName());
        assertEquals("611", play.getStringExtra("song_id"));
        assertEquals("Drive", SongService.currentSongTitle);
        // The count is still 1 after two day switches, so every day's list came from the first
        // reply.
        assertEquals(1, server.count("action=channel_catchup"));
    }

    @Test
    public void anEmptyDayShowsNoDataAndAFailedLoadOffersRetry() {
        server.answer("action=channel_catchup", 500, "{}");
        MainActivity activity = open(5);
        View error = activity.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());

        // The reply holds only today_catch, so yesterday has no items when it is chosen later.
        server.answer("action=channel_catchup", "{\"today_catch\":[" + item("601", "Morning", "07:00:00", "10:00:00") + "]}");
        click(error.findViewById(R.id.btn_error_retry));
        // A count of 2 shows that the retry asked the server again.
        assertEquals(2, server.count("action=channel_catchup"));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_main)).getAdapter().getItemCount());

        chooseDay(activity, 1);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.str_no_data_found), text(error, R.id.tv_error_msg));
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_main).getVisibility());
    }
}
