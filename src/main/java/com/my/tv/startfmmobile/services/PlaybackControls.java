/*
 * Static playback commands. Play and pause are posted as action-string messages to
 * SongService.controlHandler. Next and previous move PlaybackState.currentIndex around the
 * playlist with wraparound, then post to PlaybackState.playbackHandler.
 */
package com.my.tv.startfmmobile.services;

import android.content.Context;

public class PlaybackControls {

    public static void playNext(Context context) {
        if (ServiceUtils.isServiceRunning(SongService.class.getName(), context)) {
            if (PlaybackState.playlist.size() > 0) {
                // The index wraps past the end: with three items, index 2 becomes 0.
                if (PlaybackState.currentIndex < PlaybackState.playlist.size() - 1) {
                    PlaybackState.currentIndex++;
                } else {
                    PlaybackState.currentIndex = 0;
                }
                PlaybackState.playbackHandler.sendMessage(PlaybackState.playbackHandler.obtainMessage());
            }
            // isPaused is cleared whenever the service runs, even when the playlist is empty and
            // no message was sent.
            PlaybackState.isPaused = false;
        }
    }

    private static void sendAction(String action) {
        try {
            // The message carries what 0 and the action string as obj. Any exception from the send
            // is swallowed, so the command is silently dropped.
            SongService.controlHandler.sendMessage(SongService.controlHandler.obtainMessage(0, action));
        } catch (Exception e) {

        }
    }

    public static void pause(Context context) {
        sendAction("ae.admedia.starfm.ic_notification_pause");
    }

    public static void play(Context context) {
        sendAction("ae.admedia.starfm.ic_notification_play");
    }

    public static void playPrevious(Context context) {
        if (ServiceUtils.isServiceRunning(SongService.class.getName(), context)) {
            if (PlaybackState.playlist.size() > 0) {
                // An index of 0 or below is set to the size so that the decrement lands on the
                // last item: with three items, 0 becomes 3 and then 2.
                if (PlaybackState.currentIndex <= 0) {
                    PlaybackState.currentIndex = PlaybackState.playlist.size();
                }
                PlaybackState.currentIndex--;
                PlaybackState.playbackHandler.sendMessage(PlaybackState.playbackHandler.obtainMessage());
            }
            PlaybackState.isPaused = false;
        }
    }
}
