/*
 * Tests push handling. push() feeds a data-only RemoteMessage to MyFirebaseMessagingService and
 * returns the notification posted under id 0. opened() checks that the notification's content
 * intent targets MainActivity and is flagged as coming from a notification. The extras in that
 * intent choose the screen, and opening it with open(intent) shows which song, if any, SongService
 * is asked to play. A new token is expected to reach Adjust.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.RemoteMessage;
import com.my.tv.startfmmobile.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushMessageTest extends AppTestBase {

    /**
     * JUnit creates a new test instance for each test, so each test gets a freshly created
     * service.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /**
     * Arguments alternate key and value, so an odd count reads past the end of the array; no
     * arguments send an empty data bundle.
     */
    private Notification push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        // getNotification(0) returns null when nothing was posted under id 0, which the empty push
        // relies on.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(0);
    }

    private static Intent opened(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("from_notification", false));
        return intent;
    }

    @Test
    public void audioPushShowsANotificationThatOpensTheAppPlayingIt() {
        Notification notification = push("audio_id", "7", "show_id", "42", "title", "New episode", "body", "Listen now");
        assertEquals("New episode", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Listen now", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        Intent intent = opened(notification);
        // An audio push is expected to open req_frag 3, with the audio id as media_id and
        // notification_type 3; its show id is not used.
        assertEquals(3, intent.getIntExtra("req_frag", -1));
        assertEquals("7", intent.getStringExtra("media_id"));
        assertEquals(3, intent.getIntExtra("notification_type", -1));

        MainActivity activity = open(intent);
        Intent song = shadowOf(activity).getNextStartedService();
        assertEquals("7", song.getStringExtra("song_id"));

        service.onNewToken("token-1");
        assertEquals("token-1", Adjust.getPushToken());
    }

    @Test
    public void showOrChannelPushChoosesItsScreenAndAChannelOpensTheLiveStream() {
        assertNull(push());
        // The string "null" for audio_id counts as no audio, so the show id wins: req_frag 10 and
        // notification_type 1.
        Intent show = opened(push("audio_id", "null", "show_id", "42", "title", "Drive"));
        assertEquals(10, show.getIntExtra("req_frag", -1));
        assertEquals("42", show.getStringExtra("media_id"));
        assertEquals(1, show.getIntExtra("notification_type", -1));

        // With an empty show_id the channel id becomes media_id, and opening it asks SongService
        // for song_id "play_live" rather than an episode.
        Intent channel = opened(push("channel_id", "10", "show_id", "", "title", "On air"));
        assertEquals(3, channel.getIntExtra("req_frag", -1));
        assertEquals("10", channel.getStringExtra("media_id"));
        assertEquals(2, channel.getIntExtra("notification_type", -1));
        MainActivity activity = open(channel);
        assertEquals("play_live", shadowOf(activity).getNextStartedService().getStringExtra("song_id"));
    }
}
