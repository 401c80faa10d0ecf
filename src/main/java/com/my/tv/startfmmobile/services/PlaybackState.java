package com.my.tv.startfmmobile.services;

import android.os.Handler;

import com.my.tv.startfmmobile.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback state shared by SongService, PlaybackControls, MediaButtonReceiver and PageBottomView.
 */
public class PlaybackState {

    public static boolean isPaused = false;
    public static int currentIndex = 0;
    public static List<MediaItem> playlist = new ArrayList<>();
    /**
     * Receives a message whenever the track index changes; the index itself stays in currentIndex.
     */
    public static Handler playbackHandler;
}
