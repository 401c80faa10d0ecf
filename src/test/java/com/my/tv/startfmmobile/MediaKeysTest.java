/*
 * Tests how the app reacts to media-button broadcasts and to its playback notification. press
 * sends one key as a DOWN and an UP broadcast and then drains the main looper, and running fakes
 * the list of running services that the key handling consults. The first test starts SongService
 * against a fake live stream and watches the shadow MediaPlayer's state; the second sets the
 * shared PlaybackState fields (playlist, currentIndex, isPaused, playbackHandler) directly and
 * counts the messages sent to the handler.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.services.PlaybackState;
import com.my.tv.startfmmobile.services.SongService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

public class MediaKeysTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** One press of a media key: its DOWN and its UP event. */
    private void press(int code) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
        // Idling delivers the queued broadcasts and runs whatever the receiver posts before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reports exactly one running service, SongService's class under the given package; the tests
     * vary only the package, showing the key handling compares it with "ae.admedia.starfm".
     */
    private void running(String servicePackage) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(servicePackage, SongService.class.getName());
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    @Test
    public void toggleKeyFollowsPausedFlagAndNotificationButtonsStopOrOpenTheApp() {
        // A one-element array lets the create listener lambda hand back the player the service
        // makes.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // The fake server answers the channel lookup with a playback URL, and MediaInfo gives that
        // URL a duration of 3600000 ms with no preparation delay, so the shadow player can prepare
        // and start.
        server.answer("plus/getchanneldetails", "{\"playback_url\":\"https://cdn.invalid/live.mp3\"}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.invalid/live.mp3"), new MediaInfo(3600000, 0));
        SongService service = Robolectric.buildService(SongService.class,
                new Intent(app, SongService.class).putExtra("song_id", "play_live")).create().startCommand(0, 1).get();
        // song_id "play_live" leads the service to the live stream; await polls until the player
        // reaches STARTED.
        await("playback", () -> player[0] != null && shadowOf(player[0]).getState() == State.STARTED);

        // PLAY_PAUSE pauses a playing stream and sets isPaused; a second pause key keeps it
        // paused, and HEADSETHOOK acts as a toggle that resumes playback and clears the flag.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(State.PAUSED, shadowOf(player[0]).getState());
        assertTrue(PlaybackState.isPaused);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(State.PAUSED, shadowOf(player[0]).getState());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(State.STARTED, shadowOf(player[0]).getState());
        assertFalse(PlaybackState.isPaused);

        // Inflating the foreground notification's RemoteViews into a real view tree lets its
        // buttons be clicked like on-screen views.
        View notification = shadowOf(service).getLastForegroundNotification().contentView.apply(service, new FrameLayout(service));
        notification.findViewById(R.id.parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The activity is started from a non-activity context, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        notification.findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nextAndPreviousWrapAroundOnlyWhileTheServiceRuns() {
        int[] moves = new int[1];
        // The callback counts every message and always returns true, marking it handled.
        PlaybackState.playbackHandler = new Handler(Looper.getMainLooper(), msg -> ++moves[0] > 0);
        Collections.addAll(PlaybackState.playlist, new EpisodeItem(), new EpisodeItem(), new EpisodeItem());
        PlaybackState.isPaused = true;
        // With no SongService reported, NEXT changes nothing; with one under another package,
        // PREVIOUS changes nothing either, so the index stays 0 and isPaused stays true.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        running("other.app");
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, PlaybackState.currentIndex);
        assertTrue(PlaybackState.isPaused);

        // Once SongService runs under the app's package, PREVIOUS from 0 wraps to 2 and clears
        // isPaused; NEXT from 2 wraps to 0, then moves to 1.
        running("ae.admedia.starfm");
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(2, PlaybackState.currentIndex);
        assertFalse(PlaybackState.isPaused);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(0, PlaybackState.currentIndex);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, PlaybackState.currentIndex);
        // An index of -1 also wraps: PREVIOUS lands on 2. Four moves have now sent four handler
        // messages.
        PlaybackState.currentIndex = -1;
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(2, PlaybackState.currentIndex);
        assertEquals(4, moves[0]);

        // With an empty playlist NEXT leaves the index at 2 and sends no message, yet still clears
        // isPaused.
        PlaybackState.playlist.clear();
        PlaybackState.isPaused = true;
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(2, PlaybackState.currentIndex);
        assertFalse(PlaybackState.isPaused);
        assertEquals(4, moves[0]);
    }
}
