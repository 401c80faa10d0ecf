/*
 * Entry screen that decides where the app starts. onCreate first closes the whole task on a device
 * that passes the root checks. It then starts the push-topic subscriptions and inspects the launch
 * intent. A launch carrying a channel_id extra is treated as a notification tap, and
 * handleNotification picks the media to open and starts MainActivity right away. Any other launch
 * waits three seconds on the main thread before opening MainActivity, and both paths finish the
 * splash. The activity field must be set before any helper or callback reads it.
 */
package com.my.tv.startfmmobile.activities;

import ae.admedia.starfm.R;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.config.Logger;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate before any use. The helpers and anonymous callbacks below read it as
     * their Context, so it stays null until then.
     */
    private SplashActivity activity;

    /**
     * Maps the display's density scale to a bucket name by testing the thresholds from highest
     * down, so the first match wins. For example 2.625 fails 4.0 and 3.0 but passes 2.0 and gives
     * xhdpi, while anything below 1.0 gives ldpi. The result is only logged.
     */
    private static String getDensityName(Context context) {
        Logger.log("density123_", "getDensityName");
        double density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    /**
     * Turns notification extras into a MainActivity launch, choosing the target by priority: a
     * usable audio_id wins, then show_id, else channel_id. A value that is empty or the text null
     * counts as absent. For example, audio_id null and show_id 42 give req_frag 10,
     * notification_type 1 and media_id 42. season_id is forwarded as given, possibly null.
     */
    private void handleNotification(Bundle extras) {
        String ChannelId = extras.getString("channel_id");
        String showId = extras.getString("show_id");
        String SeasonId = extras.getString("season_id");
        String AudioId = extras.getString("audio_id");
        int notificationType = 0;
        int requestFragment = 0;
        String mediaId = AudioId;
        if (!TextUtils.isEmpty(mediaId) && !mediaId.equalsIgnoreCase("null")) {
            requestFragment = 3;
            notificationType = 3;
        } else if (!TextUtils.isEmpty(showId) && !showId.equalsIgnoreCase("null")) {
            requestFragment = 10;
            notificationType = 1;
            mediaId = showId;
        } else {
            requestFragment = 3;
            notificationType = 2;
            mediaId = ChannelId;
        }
        // CLEAR_TOP clears any activities above an existing MainActivity in the task. finish
        // removes the splash so back does not return here.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("media_id", mediaId);
        intent.putExtra("season_id", SeasonId);
        intent.putExtra("req_frag", requestFragment);
        intent.putExtra("data_type", 3);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_type", notificationType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        finish();
    }

    /**
     * Returns true if any of three signs is present: build tags containing test-keys, or either of
     * the two su-related files existing. A false result only means none of these checks matched.
     */
    public static boolean isDeviceRooted(Context context) {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        } else {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            } else {
                file = new File("/system/xbin/su");
                return file.exists();
            }
        }
    }

    /**
     * Every call here is asynchronous and does not hold up onCreate, and the token lookup only
     * logs the token. The device topic name joins a fixed prefix, the notification_app_id string
     * and the ANDROID_ID, so the topic is specific to this device.
     */
    private void subscribeToTopics() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed or null result is ignored; nothing else waits on the token.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        if (task.getResult() != null) {
                            String token = String.valueOf(task.getResult().getToken());
                            Logger.log("MyFirebaseMsgService_token1234_", token);
                        }
                    }
                });

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String subscription_id = "mangomolo_164_" + activity.getString(R.string.notification_app_id) + "_" + android_id;
        Logger.log("MyFirebaseMsgService_subscription_id", String.valueOf(subscription_id));

        FirebaseMessaging.getInstance().subscribeToTopic(subscription_id)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.log("MyFirebaseMsgService_onComplete", "onComplete");
                        Logger.log("MyFirebaseMsgService_isSuccessful", String.valueOf(task.isSuccessful()));
                    }
                });

        // This second subscribe call attaches only a failure listener, while the one above only
        // logs completion.
        FirebaseMessaging.getInstance().subscribeToTopic(subscription_id)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.log("MyFirebaseMsgService_onComplete", "OnFailureListener");
                        Logger.log("MyFirebaseMsgService_OnFailureListener_eee", String.valueOf(e));
                    }
                });
        // Subscribes to the app-wide topic, which is the device topic name without the ANDROID_ID
        // suffix.
        FirebaseMessaging.getInstance().subscribeToTopic("mangomolo_164_" + activity.getString(R.string.notification_app_id)).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.log("MyFirebaseMsgService_isSuccessful_mangomolo_164_" + activity.getString(R.string.notification_app_id), String.valueOf(task.isSuccessful()));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView so the splash layout is drawn without
        // the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        activity = this;

        Logger.log("isRooted123_", String.valueOf(isDeviceRooted(activity)));

        // check is device is rooted
        if (isDeviceRooted(activity)) {
            // finishAffinity closes this and any activities below it in the same task. The return
            // skips subscriptions and navigation.
            finishAffinity();
            return;
        }

        String density = getDensityName(activity);
        // Log the density bucket
        Logger.log("density123_", density);

        // Subscribing happens on every non-rooted launch, including notification launches, before
        // the intent is examined.
        subscribeToTopics();

        Intent intent = getIntent();
        Logger.log("splash123_intent", String.valueOf(intent));
        if (intent != null) {

            Bundle extras = intent.getExtras();
            Logger.log("splash123_bundle", String.valueOf(extras));

            if (extras != null) {
                // Each extra is logged as key = "value" for debugging.
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Logger.log("splash123_bundle_key", key + " = \"" + value + "\"");
                }
            }
            // Only a non-null channel_id string marks a notification launch, even though
            // handleNotification may then prefer audio_id or show_id. The return keeps the delayed
            // launch below from being scheduled as well, which would open MainActivity a second
            // time.
            if (extras != null && extras.getString("channel_id") != null) {
               handleNotification(extras);
                return;
            }
        }

        // The Handler is created on the main thread and posts to its looper, so the Runnable runs
        // there after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);

                finish();
            }
        }, 3000);
    }
}
