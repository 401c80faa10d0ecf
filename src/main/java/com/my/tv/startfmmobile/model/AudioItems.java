/*
 * Holds one show's details for display: Arabic and English titles and descriptions, three image
 * strings, an average rating and a favourite flag kept as text, and lists of categories, podcasts
 * and related shows. Every setter stores what it is given, and every getter returns that same
 * object, so a list handed in is shared with the caller rather than copied. Each field is null
 * until it is set. The nested Category and AudioItem are static, so they can be built without an
 * AudioItems instance.
 */
package com.my.tv.startfmmobile.model;

import java.util.List;

/**
 * One show with its podcasts and related shows. favoriteStatus "1" means the show is in the
 * user's list.
 */
public class AudioItems {

    private String id;
    private String titleAr;
    private String titleEn;
    private String descriptionAr;
    private String descriptionEn;
    private String primaryImage;
    private String secondaryImage;
    private String tertiaryImage;
    /**
     * A string, not a number; any arithmetic on it needs the caller to parse it first.
     */
    private String ratingsAvg;
    private String favoriteStatus;
    private List<Category> categories;
    /**
     * Holds only the nested AudioItem, not other MediaItem types.
     */
    private List<AudioItem> podcasts;
    /**
     * Typed as MediaItem, so it can hold any MediaItem subclass, such as ArticleItem or AudioItem,
     * side by side.
     */
    private List<MediaItem> relatedShows;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getDescriptionAr() {
        return descriptionAr;
    }

    public void setDescriptionAr(String descriptionAr) {
        this.descriptionAr = descriptionAr;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public String getSecondaryImage() {
        return secondaryImage;
    }

    public void setSecondaryImage(String secondaryImage) {
        this.secondaryImage = secondaryImage;
    }

    public String getTertiaryImage() {
        return tertiaryImage;
    }

    public void setTertiaryImage(String tertiaryImage) {
        this.tertiaryImage = tertiaryImage;
    }

    public String getRatingsAvg() {
        return ratingsAvg;
    }

    public void setRatingsAvg(String ratingsAvg) {
        this.ratingsAvg = ratingsAvg;
    }

    public String getFavoriteStatus() {
        return favoriteStatus;
    }

    public void setFavoriteStatus(String favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<AudioItem> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(List<AudioItem> podcasts) {
        this.podcasts = podcasts;
    }

    public List<MediaItem> getRelatedShows() {
        return relatedShows;
    }

    public void setRelatedShows(List<MediaItem> relatedShows) {
        this.relatedShows = relatedShows;
    }

    /**
     * Carries only a name; categories have no id here.
     */
    public static class Category {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One podcast of the show. date is yyyy-MM-dd.
     */
    public static class AudioItem extends MediaItem {

        /**
         * As a subclass of MediaItem, an AudioItem can sit in MediaItem lists such as
         * relatedShows.
         */
        private String id;
        private String title;
        private String showTitle;
        /**
         * Stored as the text received; nothing here checks that it follows the documented pattern.
         */
        private String date;
        private String image;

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

        public String getShowTitle() {
            return showTitle;
        }

        public void setShowTitle(String showTitle) {
            this.showTitle = showTitle;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
