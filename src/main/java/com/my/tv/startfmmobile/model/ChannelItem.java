/*
 * List item for a radio channel. The constructor sets title, description, image URL and radio
 * name, and only getters follow, so there is no setter that can change them later.
 */
package com.my.tv.startfmmobile.model;

public class ChannelItem extends MediaItem {

    private String title;
    private String description;
    private String imageUrl;
    private String radioName;

    /**
     * Each argument is stored exactly as given, with no null or empty check.
     */
    public ChannelItem(String title, String description, String imageUrl, String radioName) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.radioName = radioName;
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

    public String getRadioName() {
        return radioName;
    }
}
