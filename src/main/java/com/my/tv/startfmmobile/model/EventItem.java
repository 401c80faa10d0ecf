/*
 * Mutable bean with image, title, description and date. All four are Strings that stay null until
 * their setters run, and the class does no checking of its own.
 */
package com.my.tv.startfmmobile.model;

/**
 * An event on the events page.
 */
public class EventItem extends MediaItem {

    private String image;
    private String title;
    private String description;
    /**
     * Kept as plain text, with no format parsed or enforced here.
     */
    private String date;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
