package com.my.tv.startfmmobile.model;

/**
 * The progress row at the end of a list.
 */
public class LoadingItem extends MediaItem {
}
