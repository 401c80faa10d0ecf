/*
 * List item for a podcast. All four values are set once in the constructor and then exposed only
 * through getters.
 */
package com.my.tv.startfmmobile.model;

public class PodcastItem extends MediaItem {

    private String image;
    /**
     * A second image held next to image. This class never picks between the two, so the caller
     * decides when to use it.
     */
    private String fallbackImage;
    private String title;
    private String description;

    public PodcastItem(String image, String fallbackImage, String title, String description) {
        this.image = image;
        this.fallbackImage = fallbackImage;
        this.title = title;
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public String getFallbackImage() {
        return fallbackImage;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
