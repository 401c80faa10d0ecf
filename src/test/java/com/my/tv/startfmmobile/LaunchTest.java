/*
 * Drives SplashActivity under Robolectric and checks where it sends the user: to MainActivity
 * after a timed delay, straight away when notification extras name a screen, or nowhere when the
 * build tags are "test-keys". The splash and launch helpers build a set-up activity from an intent
 * carrying channel_id, audio_id and show_id, and assertRoute reads the MainActivity intent it
 * starts. Later tests check MainActivity's back handling after a notification and that typed
 * search text survives recreation, using the inherited open and settle helpers.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import ae.admedia.starfm.R;

import com.google.firebase.messaging.FirebaseMessaging;
import com.my.tv.startfmmobile.activities.SplashActivity;
import com.my.tv.startfmmobile.detail.LiveFragment;
import com.my.tv.startfmmobile.detail.ShowDetailFragment;
import com.my.tv.startfmmobile.services.SongService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.Set;

public class LaunchTest extends AppTestBase {

    /**
     * setup() runs the lifecycle through resume, so anything SplashActivity posts while starting
     * is already queued on the main looper; a null intent gives a plain launch.
     */
    private static SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Each id is put as a String extra, and a null id still puts the key with a null value.
     */
    private static Intent launch(String channelId, String audioId, String showId) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("channel_id", channelId).putExtra("audio_id", audioId).putExtra("show_id", showId);
    }

    @Test
    public void splashOpensHomeAfterThreeSecondsAndSubscribesTopics() {
        // Fixing ANDROID_ID lets the device topic be matched exactly as the app topic plus
        // "_dev42".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        SplashActivity splash = splash(null);

        // the app-wide topic ends in notification_app_id, the device's adds "_" and ANDROID_ID
        String appTopic = FirebaseMessaging.getSubscribedTopics().stream()
                .filter(topic -> topic.endsWith("_164")).findFirst().orElse("none");
        // Set equality proves exactly these two subscriptions were made.
        assertEquals(Set.of(appTopic, appTopic + "_dev42"), FirebaseMessaging.getSubscribedTopics());
        // Idling 2900 ms and then 100 ms more brackets the delay: nothing has started just before
        // 3000 ms, and MainActivity has started at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // With no req_frag in the intent, MainActivity shows LiveFragment first.
        assertTrue(open(main).currentFragment instanceof LiveFragment);
    }

    @Test
    public void rootedDeviceLeavesWithoutOpeningTheApp() {
        // With "test-keys" in Build.TAGS the splash finishes within the same 3 seconds, starts
        // nothing and subscribes to no topics.
        ShadowBuild.setTags("test-keys");
        SplashActivity splash = splash(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(FirebaseMessaging.getSubscribedTopics().isEmpty());
    }

    @Test
    public void notificationOpensItsScreenAtOnce() {
        // An audio_id wins over show_id (3, "a7", 3); an audio_id of "null" falls through to
        // show_id (10, "s9", 1); an empty audio_id and a show_id of "NULL" fall back to channel_id
        // (3, "c1", 2), so the string null in either case counts as missing.
        assertRoute(launch("c1", "a7", "s9"), 3, "a7", 3);
        assertRoute(launch("c1", "null", "s9"), 10, "s9", 1);
        assertRoute(launch("c1", "", "NULL"), 3, "c1", 2);

        // Without a channel_id no route is taken even with an audio_id: nothing starts at once and
        // the splash is not finishing.
        SplashActivity delayed = splash(launch(null, "a7", null));
        assertNull(shadowOf(delayed).getNextStartedActivity());
        assertFalse(delayed.isFinishing());

        // Opening the routed audio intent shows LiveFragment and starts SongService with the audio
        // id as song_id.
        Intent audio = shadowOf(splash(launch("c1", "a7", null))).getNextStartedActivity();
        MainActivity home = open(audio);
        assertTrue(home.currentFragment instanceof LiveFragment);
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(SongService.class.getName(), service.getComponent().getClassName());
        assertEquals("a7", service.getStringExtra("song_id"));
    }

    /**
     * Reads the started activity without idling the looper, so routing must happen during setup,
     * not after the delay.
     */
    private static void assertRoute(Intent launch, int reqFrag, String mediaId, int notificationType) {
        SplashActivity splash = splash(launch);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(reqFrag, main.getIntExtra("req_frag", -1));
        assertEquals(mediaId, main.getStringExtra("media_id"));
        assertEquals(notificationType, main.getIntExtra("notification_type", -1));
        assertTrue(main.getBooleanExtra("from_notification", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backFromNotifiedDetailGoesHome() {
        // The same intent is used twice, once copied with from_notification added, so that flag is
        // the only difference between the two halves; req_frag 10 with a media_id opens
        // ShowDetailFragment.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("req_frag", 10).putExtra("media_id", "42").putExtra("data_type", 3);
        MainActivity notified = open(new Intent(detail).putExtra("from_notification", true));
        assertTrue(notified.currentFragment instanceof ShowDetailFragment);
        // Back after a notification starts a new MainActivity with req_frag 3 and finishes this
        // one.
        notified.onBackPressed();
        Intent home = shadowOf(notified).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("req_frag", -1));
        assertTrue(notified.isFinishing());

        MainActivity plain = open(detail);
        // Without the flag, back only finishes the activity and starts nothing.
        plain.onBackPressed();
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsWhatWasTyped() {
        // req_frag 6 opens the screen holding et_search; recreate destroys and rebuilds the
        // activity as a configuration change does, and the text is read from the new instance's
        // view after settle.
        ActivityController<MainActivity> search = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("req_frag", 6)).setup();
        ((EditText) search.get().findViewById(R.id.et_search)).setText("jazz");
        search.recreate();
        settle();
        assertEquals("jazz", ((EditText) search.get().findViewById(R.id.et_search)).getText().toString());
    }
}
