/*
 * Mutable bean for a program grouping: text fields for title, description, images and radio name,
 * plus a list of shows. Every field stays null until its setter runs, and nothing is validated or
 * copied.
 */
package com.my.tv.startfmmobile.model;

import java.util.List;

/**
 * A program genre; its shows are ArticleItems.
 */
public class ProgramItem extends MediaItem {

    private String title;
    private String description;
    private String imageUrl;
    private String thumbnailUrl;
    private String radioName;
    /**
     * Typed as MediaItem, so any item subtype can be stored here. The list is kept and returned by
     * reference, and it stays null until setShows is called.
     */
    private List<MediaItem> shows;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public List<MediaItem> getShows() {
        return shows;
    }

    public void setShows(List<MediaItem> shows) {
        this.shows = shows;
    }
}
