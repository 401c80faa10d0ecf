/*
 * Room entity for the table cache_entry that stores one reply body as text against its request
 * URL, together with a timestamp. Room reads and writes each column through the getters and
 * setters.
 */
package com.my.tv.startfmmobile.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One cached server reply, keyed by its exact request URL.
 */
@Entity(tableName = "cache_entry")
public class CacheEntry {

    @PrimaryKey
    @NonNull
    private String url = "";
    private String json;
    /**
     * Stays at -1 until setTimestamp is called, because nothing else in this class assigns it.
     */
    private long timestamp = -1;

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
