/*
 * Checks the bottom bar and mini player of MainActivity. Tab clicks start MainActivity again for
 * the tab's screen, the player bar follows broadcasts whose actions start with ae.admedia.starfm.,
 * and closing the bar stops SongService. Every broadcast goes through send, which idles the main
 * looper so the receiver has run before the next assertion. The last test shows that a destroyed
 * activity no longer stops the service when a broadcast arrives.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.services.PlaybackState;
import com.my.tv.startfmmobile.services.SongService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BottomBarTest extends AppTestBase {

    /**
     * Adds the prefix to the action: send(a, "delete") broadcasts ae.admedia.starfm.delete. Idling
     * is needed because Robolectric queues the delivery on the main looper.
     */
    private static void send(MainActivity activity, String action) {
        activity.sendBroadcast(new Intent("ae.admedia.starfm." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Returns the drawable resource id that the current play/pause image was created from, so the
     * icon can be compared with R.drawable ids.
     */
    private static int icon(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_play_pause)).getDrawable()).getCreatedFromResId();
    }

    /**
     * getNextStoppedService removes the oldest recorded stop, so each call checks a separate stop
     * of SongService.
     */
    private static void assertStopped(MainActivity activity) {
        assertEquals(SongService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, shown(activity, R.id.rl_player));
    }

    @Test
    public void eachVisibleTabOpensItsScreenAndTheShownOneIsReplaced() {
        // Screen 14 is not the screen of any of these tabs, so each click starts a new
        // MainActivity and leaves this one running. On this screen the more and profile buttons
        // are gone.
        MainActivity more = open(14);
        // Each pair holds a tab's view id and the req_frag that the started MainActivity must
        // carry; for example, btn_catchup goes with 5.
        int[][] tabs = {{R.id.btn_live, 3}, {R.id.btn_catchup, 5}, {R.id.btn_program, 4}, {R.id.btn_exclusive, 30}, {R.id.btn_expo, 31}};
        for (int[] tab : tabs) {
            click(more.findViewById(tab[0]));
            Intent next = shadowOf(more).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(tab[1], next.getIntExtra("req_frag", -1));
            assertTrue(more.findViewById(tab[0]).isSelected());
        }
        assertFalse(more.isFinishing());
        assertEquals(View.GONE, shown(more, R.id.btn_more));
        assertEquals(View.GONE, shown(more, R.id.btn_profile));

        // Clicking the tab of the screen already shown still starts screen 5 again, but this time
        // the old activity is finishing, so it is replaced.
        MainActivity catchup = open(5);
        click(catchup.findViewById(R.id.btn_catchup));
        assertEquals(5, shadowOf(catchup).getNextStartedActivity().getIntExtra("req_frag", -1));
        assertTrue(catchup.isFinishing());
    }

    @Test
    public void miniPlayerFollowsTheServiceBroadcastsAndStopsIt() {
        MainActivity activity = open(14);
        assertEquals(View.GONE, shown(activity, R.id.rl_player));
        send(activity, "ic_notification_loading");
        assertEquals(View.VISIBLE, shown(activity, R.id.rl_player));
        assertEquals(View.VISIBLE, shown(activity, R.id.progress_player));
        assertEquals(View.GONE, shown(activity, R.id.text_playing_media_name));
        assertEquals(View.GONE, shown(activity, R.id.btn_play_pause));

        // The title is set before the prepared broadcast, and the bar then shows this static
        // value.
        SongService.currentSongTitle = "Morning Show";
        send(activity, "ic_notification_prepared");
        assertEquals(View.GONE, shown(activity, R.id.progress_player));
        assertEquals(View.VISIBLE, shown(activity, R.id.rl_seekbar));
        assertEquals("Morning Show", ((TextView) activity.findViewById(R.id.text_playing_media_name)).getText().toString());

        // The first click pauses while PlaybackState.isPaused is false and shows the play icon.
        // The test then sets isPaused to true itself, so the second click shows the pause icon.
        click(activity.findViewById(R.id.btn_play_pause));
        assertEquals(R.drawable.ic_play_controller_svg, icon(activity));
        PlaybackState.isPaused = true;
        click(activity.findViewById(R.id.btn_play_pause));
        assertEquals(R.drawable.ic_pause_controller_svg, icon(activity));

        click(activity.findViewById(R.id.btn_close_playback));
        assertStopped(activity);
        // After close, a loading broadcast followed by an error broadcast hides the bar and stops
        // the service again, and delete also leaves the bar gone.
        send(activity, "ic_notification_loading");
        send(activity, "ic_notification_error");
        assertStopped(activity);
        send(activity, "ic_notification_loading");
        send(activity, "delete");
        assertEquals(View.GONE, shown(activity, R.id.rl_player));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheService() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("req_frag", 14)).setup();
        settle();
        // After destroy, an error broadcast sent through the application must not lead to a stop
        // request recorded on that activity.
        screen.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ae.admedia.starfm.ic_notification_error"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.get()).getNextStoppedService());
    }
}
