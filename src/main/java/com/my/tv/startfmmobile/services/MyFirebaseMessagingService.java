/*
 * Receives Firebase push messages and turns each data payload into a system notification that
 * opens MainActivity with extras saying what to show. onMessageReceived passes a non-empty data
 * map to handleDataPayload. That method stores the title and body in fields, picks a media id and
 * fragment code, and builds the launch intent. showNotification then reads those fields to build
 * and post the notification. Refreshed push tokens are handed to the Adjust SDK.
 */
package com.my.tv.startfmmobile.services;

import ae.admedia.starfm.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.adjust.sdk.Adjust;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.config.Logger;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Each handleDataPayload call overwrites these fields. showNotification reads title and body
     * from here, so they must be set before it runs.
     */
    private String title;
    private String body;

    private String channelId;
    private String videoId;
    private String audioId;
    private String showId;
    private String seasonId;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.log("MyFirebaseMsgService_", "onMessageReceived");
        Logger.log("MyFirebaseMsgService_remoteMessage", String.valueOf(remoteMessage));
        Logger.log("MyFirebaseMsgService_getData", String.valueOf(remoteMessage.getData()));
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            handleDataPayload(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.log("MyFirebaseMsgService__token", String.valueOf(token));
        Adjust.setPushToken(token, this);
    }

    private void handleDataPayload(Map<String, String> data) {

        channelId = data.get("channel_id");
        showId = data.get("show_id");
        seasonId = data.get("season_id");
        videoId = data.get("video_id");
        audioId = data.get("audio_id");

        title = data.get("title");
        body = data.get("body");

        String mediaId;
        int requestFragment;
        int notificationType;

        // An audio id wins over a show id, which wins over a channel id, and an id that is empty
        // or the text "null" counts as absent. For example, show_id "12" with audio_id "null"
        // gives media_id "12", req_frag 10 and notification_type 1.
        if(!TextUtils.isEmpty(audioId) && !audioId.equalsIgnoreCase("null")){

            mediaId = audioId;
            requestFragment = 3;
            notificationType = 3;
        }else if(!TextUtils.isEmpty(showId) && !showId.equalsIgnoreCase("null")) {

            mediaId = showId;
            requestFragment = 10;
            notificationType = 1;
        }else {

            // This branch is used whenever neither the audio id nor the show id is usable. If
            // channel_id is also missing, media_id is null.
            mediaId = channelId;
            requestFragment = 3;
            notificationType = 2;
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("media_id", mediaId);
        notificationIntent.putExtra("season_id", seasonId);
        notificationIntent.putExtra("req_frag", requestFragment);
        notificationIntent.putExtra("notification_type", notificationType);
        notificationIntent.putExtra("data_type", 3);
        notificationIntent.putExtra("from_notification", true);

        // If MainActivity is already in the task, the activities above it are closed so that it
        // comes to the top and receives this intent.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showNotification(notificationIntent);
    }

    /**
     * Request code 0 is the same for every message, so all notifications share one PendingIntent,
     * and the newest extras replace older ones.
     */
    private void showNotification(Intent notificationIntent) {
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT puts this
        // message's extras in it when an earlier one is still pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_icon_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs before every notify. The channel id and name both come from resources, so
            // each call targets the same channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }
        // Notification id 0 is fixed, so a new message replaces any notification still showing
        // from an earlier one.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
