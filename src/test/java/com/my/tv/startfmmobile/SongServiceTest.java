/*
 * Robolectric tests that drive SongService either through MainActivity's play controls or with a
 * direct start intent, with FakeServer supplying each JSON reply and ShadowMediaPlayer standing in
 * for the media player. The create listener registered before each test stores whichever
 * MediaPlayer the service builds, and every player check reads that instance through its shadow.
 * Time moves only when the main looper is idled, so progress text, pause state, the UpdateOnline
 * post and the completionrate post are checked at known seconds. Every test destroys the service
 * and expects the player to reach END.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.services.PlaybackControls;
import com.my.tv.startfmmobile.services.PlaybackState;
import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.testserver.FakeServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;

public class SongServiceTest extends AppTestBase {

    /**
     * Null until the service creates a player; afterwards it is the most recently created
     * MediaPlayer.
     */
    private MediaPlayer player;

    @Before
    public void watchPlayer() {
        // The listener is static on ShadowMediaPlayer, so it is registered again before every test
        // to point player at this test's instance.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    private ServiceController<SongService> startService(MainActivity activity) {
        // Takes the next queued started-service intent, so the activity's click must already have
        // started SongService; with nothing queued the next line fails.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(SongService.class.getName(), intent.getComponent().getClassName());
        // Reuses the activity's intent so its extras reach onStartCommand, here with flags 0 and
        // start id 1.
        ServiceController<SongService> controller =
                Robolectric.buildService(SongService.class, intent).create().startCommand(0, 1);
        // The player may not exist yet when startCommand returns, hence the null check before
        // reading its state.
        await("playback", () -> player != null && player().getState() == State.STARTED);
        return controller;
    }

    private ShadowMediaPlayer player() {
        return shadowOf(player);
    }

    private static void advance(int seconds) {
        // Runs main-looper tasks due within the given seconds; progress text and tracking posts
        // change only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View notificationView(SongService service) {
        // Inflates the notification's RemoteViews into a throw-away FrameLayout so its text and
        // button visibility read like ordinary views.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(service, new FrameLayout(service));
    }

    /** The home chain's replies (also used by ResponseCacheTest). */
    static void answerHome(FakeServer server, String onAir, String podcast, String details) {
        // onAir and podcast are spliced into JSON unescaped, so they must not contain quotes or
        // backslashes; details is the whole channel-details body.
        server.answer("plus/settings", "{}");
        server.answer("action=live&scope=audio", "{\"now\":[{\"title\":\"" + onAir + "\"}]}");
        server.answer("action=latest_audio", "{\"data\":[{\"id\":\"7\",\"title\":\"" + podcast + "\"}]}");
        server.answer("action=posts", "{\"data\":[]}");
        server.answer("getLatestShows", "{\"data\":[]}");
        server.answer("plus/getchanneldetails", details);
    }

    @Test
    public void liveStreamPlaysInForegroundReportsProgressPausesAndTracks() {
        answerHome(server, " Breakfast ", "Podcast One", "{\"playback_url\":\"http://cdn.invalid/live.mp3\"}");
        // Duration 3,600,000 ms (one hour) with no preparation delay; ShadowMediaPlayer needs info
        // registered for each data source it is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.invalid/live.mp3"), new MediaInfo(3600000, 0));
        MainActivity activity = open(3);
        await("home", () -> activity.findViewById(R.id.btn_play).isShown());
        click(activity.findViewById(R.id.btn_play));
        ServiceController<SongService> controller = startService(activity);
        SongService service = controller.get();

        assertEquals("10", server.last("plus/getchanneldetails").query().get("channel_id"));
        assertEquals(DataSource.toDataSource("https://cdn.invalid/live.mp3"), player().getDataSource());
        assertEquals("Breakfast", text(activity, R.id.text_playing_media_name));
        // A live stream hides the seek bar; the on-demand test expects it visible.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_seekbar).getVisibility());
        assertEquals("Breakfast", ((TextView) notificationView(service).findViewById(R.id.textSongName)).getText().toString());
        // Android 8 and later need the notification's channel to be registered before the
        // notification can be posted to it.
        assertNotNull(service.getSystemService(NotificationManager.class)
                .getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));

        advance(5);
        // Five looper seconds give 00:05; the total 1:00:00 is the registered 3,600,000 ms shown
        // as H:MM:SS.
        assertEquals("00:05 / ", text(activity, R.id.seek_current_duration));
        assertEquals("1:00:00", text(activity, R.id.seek_total_duration));

        PlaybackControls.pause(service);
        advance(3);
        assertEquals(State.PAUSED, player().getState());
        assertTrue(PlaybackState.isPaused);
        assertEquals(View.VISIBLE, notificationView(service).findViewById(R.id.btnPlay).getVisibility());
        // Still 00:05 after three paused seconds, so progress does not advance while paused.
        assertEquals("00:05 / ", text(activity, R.id.seek_current_duration));
        PlaybackControls.play(service);
        advance(1);
        assertEquals(State.STARTED, player().getState());

        advance(30);
        // At this point 39 looper seconds have passed (5 + 3 + 1 + 30).
        await("tracking post", () -> server.count("crosssitestats/UpdateOnline") > 0);
        settle();
        // After settling, exactly one UpdateOnline post proves no second one followed.
        assertEquals(1, server.count("crosssitestats/UpdateOnline"));
        Map<String, String> form = server.last("crosssitestats/UpdateOnline").form();
        assertEquals("MQ==\n", form.get("userid"));
        assertEquals("", form.get("videoid"));
        assertEquals("Android", form.get("browserOS"));
        assertEquals("3", form.get("device"));
        assertEquals(32, form.get("sessionid").length());

        controller.destroy();
        settle();
        assertEquals(State.END, player().getState());
        // A live stream sends no completionrate report on destroy, unlike the on-demand track.
        assertEquals(0, server.count("completionrate"));
        assertNotNull(shadowOf(service.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void liveStreamStoppedWhileItsChannelLoadsStaysStopped() {
        server.answer("plus/getchanneldetails", "{\"playback_url\":\"https://cdn.invalid/live.mp3\"}");
        // Destroy runs in the same chain as startCommand, so the channel-details reply can only be
        // handled after the service is gone; the player made for it must still end in END.
        Robolectric.buildService(SongService.class, new Intent(RuntimeEnvironment.getApplication(), SongService.class)
                .putExtra("song_id", "play_live")).create().startCommand(0, 1).destroy();
        settle();
        assertEquals(State.END, player().getState());
    }

    @Test
    public void onDemandTrackSeeksThenReportsItsCompletionRateBeforeRelease() {
        server.answer("action=channel_catchup", "{\"today_catch\":[{\"id\":\"7\",\"title\":\"Morning Show\"}]}");
        server.answer("action=get_playback_url", "{\"playbackURL\":\"https://cdn.invalid/7.mp3\"}");
        // The geo block supplies the country and ip later expected in the completionrate form.
        server.answer("plus/settings", "{\"geo\":{\"ip\":\"1.2.3.4\",\"country\":{\"code\":\"AE\",\"name\":\"UAE\"}}}");
        server.answer("action=completionrate", "{}");
        // 185,400 ms is shown as 03:05 and reported as duration 185.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.invalid/7.mp3"), new MediaInfo(185400, 0));
        MainActivity activity = open(5);
        RecyclerView list = activity.findViewById(R.id.recycler_main);
        await("catch-up", () -> list.getChildCount() > 0);
        click(list.getChildAt(0));
        ServiceController<SongService> controller = startService(activity);

        assertEquals("7", server.last("action=get_playback_url").query().get("id"));
        assertEquals("Morning Show", text(activity, R.id.text_playing_media_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_seekbar).getVisibility());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("ae.admedia.starfm.broadcastseekbar_activity").putExtra("seek_position", 181000));
        advance(1);
        assertEquals("03:01 / ", text(activity, R.id.seek_current_duration));
        assertEquals("03:05", text(activity, R.id.seek_total_duration));

        controller.destroy();
        await("release", () -> player().getState() == State.END);
        // The recorded Host header shows which host plus/settings was sent to.
        assertEquals("admin.analytics-platform.example", server.last("plus/settings").host());
        Map<String, String> form = server.last("action=completionrate").form();
        assertEquals("185", form.get("duration"));
        assertEquals("185", form.get("paused"));
        assertEquals("yes", form.get("is_completed"));
        assertEquals("7", form.get("videoid"));
        assertEquals("UAE", form.get("country"));
        assertEquals("1.2.3.4", form.get("ip"));
        assertEquals("Android", form.get("platform"));
        assertEquals(State.END, player().getState());
    }

    @Test
    public void onDemandTrackIsReleasedWhenItsReportsFail() {
        server.answer("action=get_playback_url", "{\"playbackURL\":\"https://cdn.invalid/7.mp3\"}");
        // Both report requests answer 500, so the test checks that a failing report still ends in
        // release and that completionrate is sent once.
        server.answer("plus/settings", 500, "{}");
        server.answer("action=completionrate", 500, "{}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.invalid/7.mp3"), new MediaInfo(185400, 0));
        // Starts with song_id 7 directly, with no activity involved.
        ServiceController<SongService> controller = Robolectric.buildService(SongService.class,
                new Intent(RuntimeEnvironment.getApplication(), SongService.class).putExtra("song_id", "7")).create().startCommand(0, 1);
        await("playback", () -> player != null && player().getState() == State.STARTED);
        controller.destroy();
        await("release", () -> player().getState() == State.END);
        assertEquals(1, server.count("action=completionrate"));
    }
}
