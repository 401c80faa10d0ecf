/*
 * Plain holder for a show or article: seven string fields with a getter and setter each, no checks
 * and no defaults, so any field stays null until it is set.
 */
package com.my.tv.startfmmobile.model;

/**
 * A show or CMS article. For a favourite show, categoryId is the show id.
 */
public class ArticleItem extends MediaItem {

    /**
     * Sent as the "media_id" extra when SearchFragment opens a result as an article page.
     */
    private String id;
    private String categoryId;
    private String image;
    /**
     * Held apart from image; which of the two a screen shows is up to the caller.
     */
    private String defaultImage;
    private String name;
    private String description;
    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
