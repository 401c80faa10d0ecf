package com.my.tv.startfmmobile.config;

import com.my.tv.startfmmobile.model.ArticleItem;
import com.my.tv.startfmmobile.model.AudioItems;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.EventItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.model.ProgramItem;
import com.my.tv.startfmmobile.model.ScheduleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Turns the server's JSON replies into model objects. Every field is read by the snake_case
 * name of its getter (getAudioUrl reads "audio_url"); a missing text field reads as "". A reply
 * that does not parse gives an empty list or map, never null (parseShow excepted).
 */
public class JsonParser {

    /** {"data":[{"id","category_id","name","description","image","default_image","date"}]} */
    public static List<MediaItem> parseArticles(String json) {
        return list(array(root(json), "data"), JsonParser::article);
    }

    /** Events page: {"data":[{"title","description","image","date"}]} */
    public static List<MediaItem> parseMediaItems(String json) {
        return list(array(root(json), "data"), JsonParser::event);
    }

    /**
     * CMS posts: {"data":[{"id","title","description","image","thumbnail","audio_url",
     * "category_id","category_name","date","duration","radio_name",...}]}. Posts are grouped by
     * "category_name", sections in the order their first post appears.
     */
    public static HashMap<String, List<MediaItem>> parseCategorySections(String json) {
        LinkedHashMap<String, List<MediaItem>> sections = new LinkedHashMap<>();
        JSONArray posts = array(root(json), "data");
        for (int i = 0; posts != null && i < posts.length(); i++) {
            JSONObject post = posts.optJSONObject(i);
            if (post != null) {
                sections.computeIfAbsent(text(post, "category_name"), k -> new ArrayList<>())
                        .add(episode(post));
            }
        }
        return sections;
    }

    /** Same reply as {@link #parseCategorySections}. */
    public static HashMap<String, List<MediaItem>> parsePosts(String json) {
        return parseCategorySections(json);
    }

    /**
     * Schedule entries in the array under key: {key:[{"id","title","title_en","title_ar","image",
     * "start_time","end_time"}]}, e.g. "today_catch", "yesterday", "b4yesterday" or "data".
     */
    public static List<MediaItem> parseItems(String json, String key) {
        return list(array(root(json), key), JsonParser::schedule);
    }

    /**
     * Genres with their shows: {"data":[{"title","description","image_url","thumbnail_url",
     * "radio_name","shows":[article...]}]}
     */
    public static List<MediaItem> parseGenreShows(String json) {
        return list(array(root(json), "data"), o -> {
            ProgramItem genre = new ProgramItem();
            genre.setTitle(text(o, "title"));
            genre.setDescription(text(o, "description"));
            genre.setImageUrl(text(o, "image_url"));
            genre.setThumbnailUrl(text(o, "thumbnail_url"));
            genre.setRadioName(text(o, "radio_name"));
            genre.setShows(list(o.optJSONArray("shows"), JsonParser::article));
            return genre;
        });
    }

    /** Favourite shows, as {@link #parseArticles}; each category_id is the show id. */
    public static List<MediaItem> parseShows(String json) {
        return parseArticles(json);
    }

    /** Favourite audios: {"data":[episode...]}, each with "id" and "audio_id". */
    public static List<MediaItem> parseAudios(String json) {
        return list(array(root(json), "data"), JsonParser::episode);
    }

    /**
     * {"now":[episode...],"next":[episode...]}: one entry per array in the reply, in reply order.
     * "now" is always there, empty when the reply has none.
     */
    public static HashMap<String, List<MediaItem>> parseLiveList(String json) {
        LinkedHashMap<String, List<MediaItem>> lists = new LinkedHashMap<>();
        lists.put("now", new ArrayList<>());
        JSONObject root = root(json);
        if (root != null) {
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray items = root.optJSONArray(key);
                if (items != null) {
                    lists.put(key, list(items, JsonParser::episode));
                }
            }
        }
        return lists;
    }

    /** Latest audios and search results, the same reply as {@link #parseAudios}. */
    public static List<MediaItem> parseLatestAudio(String json) {
        return parseAudios(json);
    }

    /** Latest shows, the same reply as {@link #parseArticles}. */
    public static List<MediaItem> parseLatestShows(String json) {
        return parseArticles(json);
    }

    /**
     * One show: {"data":{"id","title_ar","title_en","description_ar","description_en",
     * "primary_image","secondary_image","tertiary_image","ratings_avg","favorite_status",
     * "categories":[{"name"}],"podcasts":[{"id","title","show_title","date","image"}],
     * "related_shows":[article...]}}. Null when there is no "data" object.
     */
    public static AudioItems parseShow(String json) {
        JSONObject root = root(json);
        JSONObject o = root == null ? null : root.optJSONObject("data");
        if (o == null) {
            return null;
        }
        AudioItems show = new AudioItems();
        show.setId(text(o, "id"));
        show.setTitleAr(text(o, "title_ar"));
        show.setTitleEn(text(o, "title_en"));
        show.setDescriptionAr(text(o, "description_ar"));
        show.setDescriptionEn(text(o, "description_en"));
        show.setPrimaryImage(text(o, "primary_image"));
        show.setSecondaryImage(text(o, "secondary_image"));
        show.setTertiaryImage(text(o, "tertiary_image"));
        show.setRatingsAvg(text(o, "ratings_avg"));
        show.setFavoriteStatus(text(o, "favorite_status"));
        show.setCategories(list(o.optJSONArray("categories"), c -> {
            AudioItems.Category category = new AudioItems.Category();
            category.setName(text(c, "name"));
            return category;
        }));
        show.setPodcasts(list(o.optJSONArray("podcasts"), p -> {
            AudioItems.AudioItem podcast = new AudioItems.AudioItem();
            podcast.setId(text(p, "id"));
            podcast.setTitle(text(p, "title"));
            podcast.setShowTitle(text(p, "show_title"));
            podcast.setDate(text(p, "date"));
            podcast.setImage(text(p, "image"));
            return podcast;
        }));
        show.setRelatedShows(list(o.optJSONArray("related_shows"), JsonParser::article));
        return show;
    }

    private static ArticleItem article(JSONObject o) {
        ArticleItem item = new ArticleItem();
        item.setId(text(o, "id"));
        item.setCategoryId(text(o, "category_id"));
        item.setImage(text(o, "image"));
        item.setDefaultImage(text(o, "default_image"));
        item.setName(text(o, "name"));
        item.setDescription(text(o, "description"));
        item.setDate(text(o, "date"));
        return item;
    }

    private static EpisodeItem episode(JSONObject o) {
        EpisodeItem item = new EpisodeItem();
        item.setId(text(o, "id"));
        item.setAudioId(text(o, "audio_id"));
        item.setTitle(text(o, "title"));
        item.setDescription(text(o, "description"));
        item.setImage(text(o, "image"));
        item.setThumbnail(text(o, "thumbnail"));
        item.setPreviewImage(text(o, "preview_image"));
        item.setDate(text(o, "date"));
        item.setStartTime(text(o, "start_time"));
        item.setEndTime(text(o, "end_time"));
        item.setMediaId(text(o, "media_id"));
        item.setSeasonId(text(o, "season_id"));
        item.setLink(text(o, "link"));
        item.setShowName(text(o, "show_name"));
        item.setSeasonName(text(o, "season_name"));
        item.setSeriesTitle(text(o, "series_title"));
        item.setCategoryId(text(o, "category_id"));
        item.setAudioUrl(text(o, "audio_url"));
        item.setRadioName(text(o, "radio_name"));
        item.setDuration(text(o, "duration"));
        item.setEpisode(text(o, "episode"));
        return item;
    }

    private static EventItem event(JSONObject o) {
        EventItem item = new EventItem();
        item.setTitle(text(o, "title"));
        item.setDescription(text(o, "description"));
        item.setImage(text(o, "image"));
        item.setDate(text(o, "date"));
        return item;
    }

    private static ScheduleItem schedule(JSONObject o) {
        ScheduleItem item = new ScheduleItem();
        item.setId(text(o, "id"));
        item.setTitle(text(o, "title"));
        item.setTitleEn(text(o, "title_en"));
        item.setTitleAr(text(o, "title_ar"));
        item.setImage(text(o, "image"));
        item.setStartTime(text(o, "start_time"));
        item.setEndTime(text(o, "end_time"));
        return item;
    }

    /** The reply's top object, or null when it is not a JSON object. */
    private static JSONObject root(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONArray array(JSONObject o, String key) {
        return o == null ? null : o.optJSONArray(key);
    }

    /** Reads each object of the array; a null array gives an empty list. */
    private static <T> List<T> list(JSONArray array, Function<JSONObject, ? extends T> reader) {
        List<T> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                items.add(reader.apply(o));
            }
        }
        return items;
    }

    private static String text(JSONObject o, String key) {
        return o.optString(key, "");
    }
}
