/*
 * Turns hardware media-button presses and the app's own notification action broadcasts into
 * playback commands. Media key codes are read from the KeyEvent extra and, like the custom play,
 * pause, next and previous actions, routed to the static PlaybackControls methods, which act on
 * the shared PlaybackState. The delete action stops SongService directly, and the home action
 * opens MainActivity.
 */
package com.my.tv.startfmmobile.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.my.tv.startfmmobile.MainActivity;

public class MediaButtonReceiver extends BroadcastReceiver {

    public MediaButtonReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Each physical press arrives as a down event and an up event. Acting only on
            // ACTION_DOWN makes one press toggle or skip exactly once.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    return;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    return;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The headset hook and the play/pause key share one toggle. The branch taken
                    // depends on PlaybackState.isPaused at the moment of the press, so a paused
                    // player is resumed and a playing one is paused.
                    if (PlaybackState.isPaused)
                        PlaybackControls.play(context);
                    else
                        PlaybackControls.pause(context);
                    return;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    PlaybackControls.playNext(context);
                    return;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    PlaybackControls.playPrevious(context);
                    return;

            }
        } else if (intent.getAction().equals("ae.admedia.starfm.ic_notification_play")) {
            PlaybackControls.play(context);
        } else if (intent.getAction().equals("ae.admedia.starfm.ic_notification_pause")) {
            PlaybackControls.pause(context);
        } else if (intent.getAction().equals("ae.admedia.starfm.next")) {
            PlaybackControls.playNext(context);
        } else if (intent.getAction().equals("ae.admedia.starfm.delete")) {
            Intent intent_service = new Intent(context, SongService.class);
            context.stopService(intent_service);
        } else if (intent.getAction().equals("ae.admedia.starfm.previous")) {
            PlaybackControls.playPrevious(context);
        } else if (intent.getAction().equals("ae.admedia.starfm.home")) {
            Intent intentMain = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so starting MainActivity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentMain);
        }
    }
}
