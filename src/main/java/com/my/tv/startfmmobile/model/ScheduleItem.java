/*
 * Mutable bean for one schedule or catch-up slot: an id, three titles, an image and start and end
 * times. All fields are Strings that stay null until set, and none are parsed here.
 */
package com.my.tv.startfmmobile.model;

/**
 * A schedule or catch-up entry. Times are HH:mm:ss.
 */
public class ScheduleItem extends MediaItem {

    private String id;
    /**
     * title, titleEn and titleAr are stored independently. This class does not pick one by locale
     * and does not fall back when one is null.
     */
    private String title;
    private String titleEn;
    private String titleAr;
    private String image;
    /**
     * Text that the caller must parse. For example, a slot from 10:00:00 to 11:30:00 spans 3600 +
     * 1800 = 5400 seconds.
     */
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
}
