/*
 * Plays audio as a foreground service. Each start command reads the song_id extra to choose a live
 * stream or an on-demand track, asks for audio focus, fetches the playback address as JSON and
 * prepares a MediaPlayer with it. Once the player is prepared, two loops run on main-thread
 * handlers: one broadcasts the position every second, the other posts listening statistics every
 * 30 seconds. Play, pause, stop and seek arrive as broadcasts, through the static controlHandler,
 * or from audio focus changes, and each change rebuilds the custom notification that keeps the
 * service in the foreground. On destroy a live stream is released at once, while an on-demand
 * track first fetches geo settings, then posts its completion rate, and only then releases the
 * player.
 */
package com.my.tv.startfmmobile.services;

import ae.admedia.starfm.R;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import com.my.tv.startfmmobile.MyApplication;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.User;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.utils.UrlLoadTask;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service, not a bound one, that also handles its own player errors. The player, the
 * handlers and the callbacks all run on the main thread, and other classes read several static
 * fields while the service lives.
 */
public class SongService extends Service implements
        MediaPlayer.OnErrorListener {
    /**
     * Set on every start that gets audio focus. Other components post a Message whose obj is a
     * play or pause action string to toggle the player. It stays null until the first such start.
     */
    public static Handler controlHandler;
    /**
     * Passed to startForeground, so each rebuild replaces the same notification instead of adding
     * another.
     */
    public static int notificationId = 1111;
    /**
     * Static, so it keeps the choice of the latest start. It decides which address loadPlaybackUrl
     * builds, whether statistics carry a video id, and which teardown path onDestroy takes.
     */
    public static boolean isLiveStream = false;
    /**
     * Shown in the notification; at start it is replaced by the app name only when empty.
     */
    public static String currentSongTitle = "";
    private MediaPlayer mediaPlayer;
    AudioManager audioManager;
    /**
     * Holds the latest playback or geo request, so teardown can cancel it.
     */
    private AsyncTask<Void, Void, Integer> asyncTask;
    /**
     * Drives the one-second position loop on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Refers to this same service and is used where callbacks need a Context.
     */
    private SongService context;
    private int bufferPercent;
    /**
     * Last position and duration in milliseconds, refreshed only while audio is playing.
     */
    int currentPosition, duration;
    MediaButtonReceiver notificationReceiver;
    /**
     * The song_id extra of the latest start; the value play_live marks the live stream.
     */
    String songId="";
    /**
     * A random id made on each start that gets audio focus and sent with every statistics tick.
     */
    private String sessionId = "";
    private String countryName="";
    private String ipAddress="";
    /**
     * Set only in onDestroy. completionCallback releases the player only when this is true, so the
     * delayed release happens only during teardown.
     */
    private boolean released = false;
    private String countryCode;

//    Service Initialization

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so clients can start the service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.log("service1111_onCreate","onCreate");
        context = this;
        // onCreate makes the single player, the progress intent and both receivers before any
        // start command arrives, and the later code relies on all of them existing.
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnErrorListener(this);
        // Reused for every progress broadcast, so it must exist before progressTicker first runs.
        progressIntent = new Intent("ae.admedia.starfm.broadcastseekbar");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        notificationReceiver = new MediaButtonReceiver();
        registerReceivers();
        // The completion listener is empty, so the end of a track sets off nothing further.
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer _mediaPlayer) {
                    }
                });
        super.onCreate();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Every failure in this block is caught and printed, so a bad start only logs.
        try {
            Logger.log("BBBBB_old",String.valueOf(songId));
            // Replaces the previous id. A missing extra gives null, which counts as on-demand.
            songId = intent.getStringExtra("song_id");
            if (songId != null && songId.equals("play_live")) {
                isLiveStream = true;
            } else {
                isLiveStream = false;
            }
            // A title already set elsewhere is kept; only an empty title falls back to the app
            // name.
            if (TextUtils.isEmpty(currentSongTitle))
                currentSongTitle = context.getString(R.string.app_name);
            Logger.log("BBBBB_new",String.valueOf(songId));
            Logger.log("playback123_onSuccess",String.valueOf(songId));

            // Loading, the control handler, the notification and a new session id all wait for
            // focus. If focus is refused none of them happen, but the tracking event below is
            // still sent.
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                loadPlaybackUrl(songId);
                createControlHandler();
                updateNotification();
                // Made after the load starts but before any statistics tick, because the first
                // tick comes 30 seconds after preparation.
                sessionId = CommonUtils.generateRandomId();
            }

            // Sent on every start command, whether or not focus was granted.
            Adjust.trackEvent(new AdjustEvent(context.getString(R.string.adjust_audio_token)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system does not restart the service if it kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.log("service1111_onDestroy123_", "onTaskRemoved");
        // Removing the app from recents stops the service, which then runs the onDestroy teardown.
        stopSelf();
    }

    /**
     * A gain or transient gain resumes playback, and any loss, including a duckable one, pauses
     * it. Each handled change first broadcasts the matching action and then rebuilds the
     * notification; unknown codes return before the rebuild.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.log("onFocusChange123_", String.valueOf(focusChange));
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    try {
                        // After teardown the player is null, so focus events are ignored.
                        if (mediaPlayer == null) return;

                        sendAction("ae.admedia.starfm.ic_notification_play");
                        mediaPlayer.start();
                    } catch (Exception e) {
                        // A player in the wrong state throws here, and the early return also skips
                        // the notification rebuild.
                        return;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        if (mediaPlayer == null) return;
                        sendAction("ae.admedia.starfm.ic_notification_pause");
                        mediaPlayer.pause();
                    } catch (Exception e) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Rebuild failures are ignored, so a focus change cannot crash the service.
            try {
                updateNotification();
            } catch (Exception e) {
            }

        }
    };

    /**
     * Rebuilt on each start that gets focus. Before refreshing the notification it keeps
     * PlaybackState.isPaused in step with the play or pause it applies.
     */
    private void createControlHandler() {
        controlHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                Logger.log("BBBBBB", "PLAY_PAUSE_HANDLER");

                String action = (String) msg.obj;

                // Once the player is released, messages are ignored and the notification is left
                // unchanged.
                if (mediaPlayer == null) return false;

                // The match ignores case. Any other action string changes nothing but still
                // rebuilds the notification.
                if (action.equalsIgnoreCase("ae.admedia.starfm.ic_notification_play")) {
                    PlaybackState.isPaused = false;
                    mediaPlayer.start();
                } else if (action
                        .equalsIgnoreCase("ae.admedia.starfm.ic_notification_pause")) {
                    PlaybackState.isPaused = true;
                    mediaPlayer.pause();
                }
                updateNotification();
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    /**
     * Reposts itself every 1000 ms until the player is released or the callback is removed. While
     * paused it keeps ticking but sends nothing.
     */
    private final Runnable progressTicker = new Runnable() {
        public void run() {
            if (mediaPlayer == null) return;

            broadcastProgress();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Sends position and duration in milliseconds; the extra named buffered carries the play
     * position, not a buffer level. For example, 65 seconds into a 200-second track it sends
     * buffered=65000 and total=200000.
     */
    private void broadcastProgress() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currentPosition = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
            Logger.log("progress_mediaPos",String.valueOf(currentPosition));
            Logger.log("progress_mediaMax",String.valueOf(duration));

            progressIntent.putExtra("buffered", currentPosition);
            progressIntent.putExtra("total", duration);

            sendBroadcast(progressIntent);
        }
    }

    /**
     * Reposts itself every 30000 ms in every case, so only removeCallbacks stops it. A statistics
     * request goes out only on ticks where audio is playing.
     */
    private Runnable trackingTicker = new Runnable() {
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                String trackingUrl = "https://admin.analytics-platform.example/analytics/index.php/crosssitestats/UpdateOnline";
                Logger.log("encode123_url123_tracking",String.valueOf(trackingUrl));
                // Uses request code 11111 and the shared analyticsCallback, which fills its fields
                // in onStart and reads them in getRequestBody.
                new UrlLoadTask(context, 11111, trackingUrl, null, analyticsCallback).execute();
            }
            trackingHandler.postDelayed(trackingTicker, 30000);
        }
    };

    /**
     * A separate handler for the 30-second loop, so its callbacks can be removed without touching
     * the progress loop.
     */
    private Handler trackingHandler = new Handler();
    private Intent progressIntent;
    /**
     * One instance serves every tick, so each request's onStart overwrites its fields. Before
     * onStart first runs, the body would carry empty strings.
     */
    UrlLoadTask.Callback analyticsCallback = new UrlLoadTask.Callback() {
        String encodedUserId = "";
        String encodedChannelId = "";
        String videoId = "";

        @Override
        public void onStart() {
            // The user and channel ids are sent Base64-encoded; the session id and video id are
            // sent unchanged.
            encodedUserId = CommonUtils.base64Encode(ServerConfig.urlUserId);
            encodedChannelId = CommonUtils.base64Encode(getString(ae.admedia.starfm.R.string.url_channel_id));
            videoId = songId;
            // Live listening reports an empty video id, because the live song_id value names no
            // track.
            if (isLiveStream) videoId = "";

            Logger.log("encode123_encoded_user_id",String.valueOf(encodedUserId));
            Logger.log("encode123_session_id",String.valueOf(sessionId));
            Logger.log("encode123_encoded_channel_id",String.valueOf(encodedChannelId));
            Logger.log("encode123_video_id",String.valueOf(videoId));
            Logger.log("encode123_URL_USER_ID",String.valueOf(ServerConfig.urlUserId));
            Logger.log("encode123_getChannel_id",String.valueOf(encodedChannelId));
        }

        @Override
        public void onResponse(String output) {
            Logger.log("encode123_sssss",String.valueOf(output));
        }

        @Override
        public void onError(String output) {
            Logger.log("encode123_error",String.valueOf(output));

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        // The form fields are the values captured in onStart. domain is always empty and device is
        // the constant 3.
        @Override
        public RequestBody getRequestBody() {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("userid", encodedUserId);
            builder.addFormDataPart("browserOS", "Android");
            builder.addFormDataPart("videoid", videoId);
            builder.addFormDataPart("channelid", encodedChannelId);
            builder.addFormDataPart("sessionid", sessionId);
            builder.addFormDataPart("domain", "");
            builder.addFormDataPart("device", "3");
            return builder.build();
        }
    };

    /**
     * One receiver takes the notification and player-state actions, the other takes seek requests
     * from the activity. Because sendAction broadcasts the same actions, the service's own state
     * broadcasts also reach notificationReceiver.
     */
    private void registerReceivers() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("ae.admedia.starfm.ic_notification_loading");
        filter.addAction("ae.admedia.starfm.ic_notification_prepared");
        filter.addAction("ae.admedia.starfm.ic_notification_error");
        filter.addAction("ae.admedia.starfm.home");
        filter.addAction("ae.admedia.starfm.ic_notification_play");
        filter.addAction("ae.admedia.starfm.ic_notification_pause");
        filter.addAction("ae.admedia.starfm.delete");
        registerReceiver(notificationReceiver, filter);

        registerReceiver(seekReceiver, new IntentFilter("ae.admedia.starfm.broadcastseekbar_activity"));
    }

    /**
     * Seeks to the millisecond position the activity sends. A missing extra seeks to 0, and
     * nothing happens once the player is released.
     */
    private BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            if (intent.getAction().equals("ae.admedia.starfm.broadcastseekbar_activity")) {
                int seekPosition = intent.getIntExtra("seek_position", 0);
                Logger.log("seek_receiver123_onReceive",String.valueOf(seekPosition));
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(seekPosition);
            }
        }
    };

    @SuppressLint("NewApi")
    private void prepareAndPlay(final String songPath) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songPath);
            // Preparation finishes later on the main thread, so the listener attached just below
            // still receives it.
            mediaPlayer.prepareAsync();

            Logger.log("PREPARED_songPath",String.valueOf(songPath));


            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer arg0) {
                    Logger.log("PREPARED","prepared");
                    mediaPlayer.start();
                    PlaybackState.isPaused = false;
                    sendAction("ae.admedia.starfm.ic_notification_prepared");
                    sendAction("ae.admedia.starfm.ic_notification_play");
                    // Starts the one-second loop. The playback callback's onStart removes it
                    // before the next load, so loops do not pile up.
                    handler.post(progressTicker);
                    // Restarts the 30-second statistics loop from this moment.
                    scheduleTracking();
                }
            });
        } catch (IOException e) {
            // A bad address only logs, and no state broadcast is sent.
            e.printStackTrace();
            Logger.log("media",String.valueOf(e));
        }
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
    }

    /**
     * Builds the whole notification again from the current state and reposts it through
     * startForeground, which keeps the service in the foreground after each play, pause or focus
     * change.
     */
    @SuppressLint("NewApi")
    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
                ae.admedia.starfm.R.layout.custom_notification);
        mRemoteViews.setTextViewText(ae.admedia.starfm.R.id.textSongName, currentSongTitle);
        mRemoteViews.setTextViewText(ae.admedia.starfm.R.id.text_status, "Playing...");
        // The app name serves as both the channel id and the channel name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContent(mRemoteViews);
        builder.setSmallIcon(ae.admedia.starfm.R.drawable.ic_icon_notification);
        builder.setWhen(System.currentTimeMillis());
        builder.setVibrate(null);
        Notification notification = builder.build();
        setNotificationActions(mRemoteViews);

        notification.contentView.setImageViewResource(
                ae.admedia.starfm.R.id.btnPlay,
                ae.admedia.starfm.R.drawable.ic_play_controller_svg);
        notification.contentView.setImageViewResource(
                ae.admedia.starfm.R.id.btnPause,
                ae.admedia.starfm.R.drawable.ic_pause_controller_svg);
        notification.contentView.setImageViewResource(
                ae.admedia.starfm.R.id.btnStop,
                ae.admedia.starfm.R.drawable.ic_stop_svg);

        // Only one of play and pause is visible: when paused, pause is hidden and play is shown;
        // when playing, it is the reverse.
        if (PlaybackState.isPaused) {
            notification.contentView.setViewVisibility(
                    ae.admedia.starfm.R.id.btnPause, View.INVISIBLE);
            notification.contentView.setViewVisibility(
                    ae.admedia.starfm.R.id.btnPlay, View.VISIBLE);
        } else {
            notification.contentView.setViewVisibility(
                    ae.admedia.starfm.R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(
                    ae.admedia.starfm.R.id.btnPlay, View.INVISIBLE);
        }
        notification.contentView = mRemoteViews;
        // Channels exist only from API 26 on. Creating one again with the same id does not add a
        // second channel, so this can run on every rebuild.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context
                    .getString(R.string.app_name), context
                    .getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_MIN);
            // Vibration is switched off on the channel and on the builder, and minimum importance
            // keeps the notification quiet.
            notificationChannel.setVibrationPattern(null);
            notificationChannel.enableVibration(false);
            builder.setContentTitle(context.getString(R.string.app_name));
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notification.flags = notification.flags | Notification.FLAG_FOREGROUND_SERVICE;

        startForeground(notificationId, notification);
    }

//    Broadcasting Actions To Notification

    private void sendAction(final String action) {
        // An implicit broadcast carrying only an action. Any receiver registered for it gets it,
        // including this service's own.
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * Shows the error code name and its extra as a toast. Returning false makes the player then
     * call its completion listener, which does nothing here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(
                        getApplicationContext(),
                        "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK"
                                + extra, Toast.LENGTH_LONG).show();
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(getApplicationContext(),
                        "MEDIA_ERROR_SERVER_DIED" + extra, Toast.LENGTH_LONG)
                        .show();
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(getApplicationContext(),
                        "MEDIA_ERROR_UNKNOWN" + extra, Toast.LENGTH_LONG).show();
                break;

        }
        return false;
    }

    @Override
    public void onDestroy() {
        Logger.log("service1111_onDestroy123_", "serviceDestroy");
        // Tells completionCallback that its release is part of teardown.
        released = true;
        // Focus is given up first, so a later focus change cannot restart audio during teardown.
        audioManager.abandonAudioFocus(audioFocusListener);
        if (mediaPlayer != null) {
            // Pausing instead of stopping keeps the position, which the on-demand completion
            // report reads later.
            mediaPlayer.pause();
            // A live stream has nothing to report, so it is released and its loops are stopped
            // right away. A channel load still running is cancelled, so it can't prepare the
            // released player.
            if (isLiveStream) {
                if (asyncTask != null) asyncTask.cancel(true);
                mediaPlayer.release();
                handler.removeCallbacks(progressTicker);
                mediaPlayer = null;
                trackingHandler.removeCallbacks(trackingTicker);
            } else {
                // on-demand audio reports its completion rate first; the player is released afterwards
                fetchGeoSettings();
            }
            // Each unregister has its own try, so a failure on the first still lets the second
            // run.
            try {
                Logger.log("service1111_try","try");
                unregisterReceiver(notificationReceiver);
            } catch (Exception eee) {
                Logger.log("service1111_eee",String.valueOf(eee));
            }
            try {
                Logger.log("service1111_try","try1111");
                unregisterReceiver(seekReceiver);
            } catch (Exception eee) {
                Logger.log("service1111_eee1111",String.valueOf(eee));
            }
        }
        super.onDestroy();
    }

    /**
     * Attaches broadcast PendingIntents to the buttons: play, pause, stop (which sends the delete
     * action) and the whole layout (which sends home). All use request code 0, but their actions
     * differ, so each is a distinct PendingIntent; FLAG_UPDATE_CURRENT refreshes an existing one.
     */
    public void setNotificationActions(RemoteViews mRemoteViews){
        Intent prevIntent = new Intent("ae.admedia.starfm.previous");
        Intent deleteIntent =new Intent("ae.admedia.starfm.delete");
        Intent pauseIntent = new Intent("ae.admedia.starfm.ic_notification_pause");
        Intent nextIntent = new Intent("ae.admedia.starfm.next");
        Intent playIntent = new Intent("ae.admedia.starfm.ic_notification_play");
        Intent defaultIntent = new Intent("ae.admedia.starfm.home");

        PendingIntent playPending =
                PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pausePending =
                PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePending =
                PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent defaultpending =
                PendingIntent.getBroadcast(context, 0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mRemoteViews.setOnClickPendingIntent(
                ae.admedia.starfm.R.id.btnPlay, playPending);
        mRemoteViews.setOnClickPendingIntent(
                ae.admedia.starfm.R.id.btnPause, pausePending);
        mRemoteViews.setOnClickPendingIntent(
                ae.admedia.starfm.R.id.btnStop, deletePending);
        mRemoteViews.setOnClickPendingIntent(
                ae.admedia.starfm.R.id.parent, defaultpending);
    }

    /**
     * Builds the request from ServerConfig values. The live branch asks for channel details with
     * playback, and the other branch asks for the playback address of track urlId.
     */
    public void loadPlaybackUrl(String urlId) {
        String url="";
        if(isLiveStream) {
            url = "https://admin.analytics-platform.example/analytics/index.php/plus/getchanneldetails?key=" + ServerConfig.urlKey
            + "&user_id=" + ServerConfig.urlUserId + "&need_playback=yes&channel_id=" + ServerConfig.urlChannelId;
        }else{
            url = "https://admin.analytics-platform.example/analytics/index.php/nand?key=" + ServerConfig.urlKey + "&user_id="
                + ServerConfig.urlUserId + "&scope=audio&action=get_playback_url&id=" + urlId;
        }

        Logger.log("playback123_url",String.valueOf(url));
        // Request code 11011, which the geo settings request also uses. The task is kept in
        // asyncTask so teardown can cancel it.
        asyncTask = new UrlLoadTask(context, 11011, url, null, playbackCallback).execute();
    }

    /**
     * Carries one load from start to playback; the address parsed in onResponse is acted on only
     * in onSuccess.
     */
    private UrlLoadTask.Callback playbackCallback = new UrlLoadTask.Callback() {
        // Set back to null when each load starts, so a failed parse cannot reuse the previous
        // address.
        String playbackUrl;

        // Each load first shows the loading state, stops progress updates and resets the player
        // and the URL, so nothing from the previous track keeps playing.
        @Override
        public void onStart() {
            playbackUrl = null;
            sendAction("ae.admedia.starfm.ic_notification_loading");
            handler.removeCallbacks(progressTicker);
            if (mediaPlayer != null) mediaPlayer.reset();
        }

        @Override
        public void onResponse(String output) {
            try {
                JSONObject jObject = new JSONObject(output);
                // Both spellings of the key are accepted. If neither is present, playbackUrl stays
                // null and onSuccess reports an error.
                if (jObject.has("playback_url")) {
                    playbackUrl = jObject.getString("playback_url");
                }else if (jObject.has("playbackURL")) {
                    playbackUrl = jObject.getString("playbackURL");
                }else{
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String output) {
            Logger.log("playback123_onSuccess","onError");
            sendAction("ae.admedia.starfm.ic_notification_error");
        }

        @Override
        public void onSuccess() {
            Logger.log("playback123_onSuccess","onSuccess");
            // Null means the response had neither key, or the parse failed.
            if (playbackUrl != null) {
                // An address with a plain http scheme is upgraded to https; one that already
                // contains https is left as it is.
                if (!playbackUrl.contains("https") && playbackUrl.contains("http")) {
                    playbackUrl = playbackUrl.replace("http", "https");
                }
                prepareAndPlay(playbackUrl);
            } else {
                sendAction("ae.admedia.starfm.ic_notification_error");
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    /**
     * Removing first keeps just one pending tick, even if preparation happens several times.
     */
    private void scheduleTracking() {
        trackingHandler.removeCallbacks(trackingTicker);
        trackingHandler.postDelayed(trackingTicker, 30000);
    }

    /**
     * Posts the completion report, whose values completionCallback.onStart reads from the paused
     * player.
     */
    private void fetchCompletionRate() {

        String completionRateUrl = "https://admin.analytics-platform.example/analytics/index.php/nand/?scope=player&action=completionrate&key="+
                ServerConfig.urlKey+"&user_id="+ ServerConfig.urlUserId;
        Logger.log("encode123_url123_paused", String.valueOf(completionRateUrl));

        new UrlLoadTask(context, 11111,
                completionRateUrl, null, completionCallback).execute();
    }

    /**
     * First step of the on-demand teardown. A running playback load is cancelled so it cannot
     * start a track while the service shuts down, and asyncTask then holds this request.
     */
    private void fetchGeoSettings() {
        String geoUrl = "https://admin.analytics-platform.example/analytics/index.php/plus/settings?key="+
                ServerConfig.urlKey+"&user_id="+ ServerConfig.urlUserId;
        Logger.log("encode123_geo_url", String.valueOf(geoUrl));
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTask.cancel(true);
        }
            asyncTask = new UrlLoadTask(context, 11011, geoUrl, null, geoCallback).execute();
    }

    /**
     * Fills the ip, country code and country name fields that the completion report sends later.
     */
    private UrlLoadTask.Callback geoCallback = new UrlLoadTask.Callback() {
        @Override
        public void onStart() {
            Logger.log("encode123_geo_location123_","onPreExecute");
        }

        @Override
        public void onResponse(String output) {

            Logger.log("encode123_sssss", String.valueOf(output));
            try {
                JSONObject jObject = new JSONObject(output);
                // Each key is optional. A missing one keeps the earlier value, which starts empty,
                // or null for countryCode.
                if (jObject.has("geo")) {
                    JSONObject mainObj = jObject.getJSONObject("geo");
                    if (mainObj.has("ip")) {
                        ipAddress = mainObj.getString("ip");
                    }
                    if (mainObj.has("country")) {
                        JSONObject countryObj = mainObj.getJSONObject("country");
                        if (countryObj.has("code")) {
                            countryCode = countryObj.getString("code");
                        }
                        if (countryObj.has("name")) {
                            countryName = countryObj.getString("name");
                        }
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            // The completion rate is still reported, without the geo values, so the teardown
            // goes on.
            onSuccess();
        }

        @Override
        public void onSuccess() {
            Logger.log("encode123_geo_location123_", "onSuccess");
            // Live streams send no completion report.
            if (!isLiveStream) {
                fetchCompletionRate();
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    /**
     * Holds the report values captured in onStart. If the player is already gone, the current
     * values are sent as they are, starting as 0, 0 and no.
     */
    UrlLoadTask.Callback completionCallback = new UrlLoadTask.Callback() {
        String durationSec = "0";
        String currentPositionSec = "0";
        String videoId = "";
        String isCompleted = "no";
        String channelId = "";
        String currentTime = "";
        String channelUserId = "";

        @Override
        public void onStart() {
            if (mediaPlayer != null) {
                // Integer division turns milliseconds into whole seconds, so 183900 ms becomes
                // 183.
                long totalDuration = mediaPlayer.getDuration() / 1000;
                long currentDuration = mediaPlayer.getCurrentPosition() / 1000;

                durationSec = String.valueOf(totalDuration);
                currentPositionSec = String.valueOf(currentDuration);
                Logger.log("encode123_total_current", String.valueOf(totalDuration + "__" + currentDuration));
                // Being within five seconds of the end counts as finished. For example, a duration
                // of 183 s and a position of 179 s give 4 < 5, so is_completed is yes and the
                // reported position becomes 183.
                if((totalDuration-currentDuration)<5){
                    Logger.log("encode123_ifffff", "ifffff");
                    isCompleted = "yes";
                    currentPositionSec = durationSec;
                }

                User user = MyApplication.getInstance().getComponent().getUser();
                // With no signed-in user, the channel user id is sent empty.
                channelUserId = user != null ? user.getId() : "";
                videoId = songId;
                channelId = getString(ae.admedia.starfm.R.string.url_channel_id);
                // The local time to the second, formatted by Logger with the given pattern.
                currentTime = Logger.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

                Logger.log("encode123_total_duration",String.valueOf(durationSec));
                Logger.log("encode123_current_duration",String.valueOf(currentPositionSec));
                Logger.log("encode123_userid",String.valueOf(ServerConfig.urlUserId));
                Logger.log("encode123_video_id",String.valueOf(videoId));
                Logger.log("encode123_current_duration",String.valueOf(currentPositionSec));
                Logger.log("encode123_is_completed",String.valueOf(isCompleted));
                Logger.log("encode123_channel_user_id",String.valueOf(channelUserId));
                Logger.log("encode123_channel_id",String.valueOf(channelId));
                Logger.log("encode123_country_name",String.valueOf(countryName));
                Logger.log("encode123_ip_address",String.valueOf(ipAddress));
                Logger.log("encode123_current_time",String.valueOf(currentTime));
            }
        }

        @Override
        public void onResponse(String output) {
            Logger.log("encode123_sssssss",String.valueOf(output));
        }

        @Override
        public void onError(String error) {
            // A failed report still ends the teardown.
            onSuccess();
        }

        @Override
        public void onSuccess() {
            // Releases only during teardown. It does the same cleanup as the live branch of
            // onDestroy, but after the report, so onStart could still read the player.
            if (mediaPlayer != null&&released) {
                mediaPlayer.release();
                handler.removeCallbacks(progressTicker);
                mediaPlayer = null;
                trackingHandler.removeCallbacks(trackingTicker);
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        // The paused field carries the position in seconds, or the full duration when completed.
        // Country and ip come from the geo step and may be empty.
        @Override
        public RequestBody getRequestBody() {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("duration", durationSec);
            builder.addFormDataPart("paused", currentPositionSec);
            builder.addFormDataPart("user_id", ServerConfig.urlUserId);
            builder.addFormDataPart("parent_url", "");
            builder.addFormDataPart("videoid", videoId);
            builder.addFormDataPart("time", currentTime);
            builder.addFormDataPart("is_completed", String.valueOf(isCompleted));
            builder.addFormDataPart("channel_userid", channelUserId);
            builder.addFormDataPart("channelid", channelId);
            builder.addFormDataPart("platform", "Android");
            builder.addFormDataPart("country", countryName);
            builder.addFormDataPart("ip", ipAddress);

            return builder.build();
        }
    };
}
