/*
 * Mutable bean for one playable episode or CMS post. It is built with the default constructor and
 * then filled field by field through setters. Every field is a String that starts as null, so any
 * reader must expect null for a value the producer never set. The class parses and checks nothing:
 * numbers and times stay as text, and any conversion is left to the caller. Because it extends
 * MediaItem, it can share a list with the other item types.
 */
package com.my.tv.startfmmobile.model;

/**
 * An audio episode or CMS post. date is yyyy-MM-dd, duration is whole seconds as text.
 */
public class EpisodeItem extends MediaItem {

    /**
     * The identifiers id, audioId and mediaId are set and read independently, and nothing here
     * keeps them consistent with one another.
     */
    private String id;
    private String audioId;
    private String title;
    private String description;
    /**
     * Three image fields (image, thumbnail and previewImage) are stored side by side. This class
     * never chooses between them and never falls back from a null one to another.
     */
    private String image;
    private String thumbnail;
    private String previewImage;
    /**
     * Held as text. Because the yyyy-MM-dd form writes year, month and day at fixed widths and in
     * that order, a plain string comparison sorts these values in calendar order.
     */
    private String date;
    /**
     * Start and end times are free text with no format enforced here, and nothing checks that the
     * end comes after the start.
     */
    private String startTime;
    private String endTime;
    private String mediaId;
    private String seasonId;
    private String link;
    private String showName;
    private String seasonName;
    private String seriesTitle;
    private String categoryId;
    /**
     * Only stored here. Whether the URL is valid or reachable is not checked.
     */
    private String audioUrl;
    private String radioName;
    /**
     * Text rather than a number, so a caller must parse it and handle null or non-numeric values.
     * For example, "150" parses to 150 seconds, which displays as 2:30.
     */
    private String duration;
    private String episode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }
}
