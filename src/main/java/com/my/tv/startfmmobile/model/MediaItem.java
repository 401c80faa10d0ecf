package com.my.tv.startfmmobile.model;

/**
 * The common base of every item the lists and adapters show.
 */
public abstract class MediaItem {
}
