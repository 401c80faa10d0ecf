/*
 * List item for a show. Title, description and both image URLs are set in the constructor and only
 * read back afterwards.
 */
package com.my.tv.startfmmobile.model;

public class ShowItem extends MediaItem {

    private String title;
    private String description;
    private String imageUrl;
    /**
     * A second image URL kept beside imageUrl. This class never chooses between the two.
     */
    private String thumbnailUrl;

    public ShowItem(String title, String description, String imageUrl, String thumbnailUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
