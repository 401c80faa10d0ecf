/*
 * Unit tests of helpers that need no screen. They cover ServiceUtils.formatTime, the CommonUtils
 * date comparator, month-name translation, base64 encoding and saved-id lookup. They also cover
 * the JsonParser methods that turn replies into maps of sections, lists of episodes and a show.
 * Most cases pin an edge: the boundaries of the time format, input that does not parse, and fields
 * that are missing or of the wrong type.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.model.AudioItems;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.services.ServiceUtils;
import com.my.tv.startfmmobile.utils.CommonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RulesTest extends AppTestBase {

    @Test
    public void formatTimeGivesMinutesAndSecondsAndHoursOnlyWhenThereAreAny() {
        assertEquals("00:00", ServiceUtils.formatTime(0));
        // Milliseconds are truncated to whole seconds: 59999 gives 00:59, and 3599999 gives 59:59
        // with no hour part.
        assertEquals("00:59", ServiceUtils.formatTime(59999));
        assertEquals("59:59", ServiceUtils.formatTime(3599999));
        assertEquals("1:00:00", ServiceUtils.formatTime(3600000));
        // 100000000 ms is 100000 s, which is 27 h (97200 s), 46 min (2760 s) and 40 s; hours do
        // not wrap at 24.
        assertEquals("27:46:40", ServiceUtils.formatTime(100000000));
    }

    @Test
    public void commonUtilsDatesMonthsEncodingAndSavedIds() {
        List<String> dates = new ArrayList<>(Arrays.asList("2024-03-01", "2023-12-31", "2024-01-15"));
        dates.sort(CommonUtils.dateComparator);
        assertEquals(Arrays.asList("2023-12-31", "2024-01-15", "2024-03-01"), dates);
        // A date that does not parse compares as -1 whichever side it is on.
        assertEquals(-1, CommonUtils.dateComparator.compare("soon", "2024-01-01"));
        assertEquals(-1, CommonUtils.dateComparator.compare("2024-01-01", "soon"));

        assertEquals("مايو", CommonUtils.translateMonthName("May"));
        // Only the exact English full month name matches; lower case and the three-letter form
        // give null.
        assertNull(CommonUtils.translateMonthName("may"));
        assertNull(CommonUtils.translateMonthName("Dec"));

        // The expected text ends with a newline; null input gives an empty string rather than
        // throwing.
        assertEquals("MTI=\n", CommonUtils.base64Encode(" 12 "));
        assertEquals("", CommonUtils.base64Encode(null));

        assertFalse(CommonUtils.isSaved("p1"));
        // isSaved is expected to see the ids stored through savePollSubmitted, and only those.
        MyApplication.getInstance().getComponent().savePollSubmitted(Collections.singleton("p1"));
        assertTrue(CommonUtils.isSaved("p1"));
        assertFalse(CommonUtils.isSaved("p2"));
    }

    @Test
    public void postsAndLiveListsKeepReplyOrder() {
        Map<String, List<MediaItem>> sections = JsonParser.parsePosts("{\"data\":[{\"id\":\"1\",\"category_name\":\"News\"},"
                + "{\"id\":\"2\",\"category_name\":\"Sport\"},{\"id\":\"3\",\"category_name\":\"News\",\"audio_url\":\"a.mp3\"}]}");
        // Category names keep the order of their first appearance and their posts are grouped, so
        // the third post becomes the second item under News.
        assertEquals(Arrays.asList("News", "Sport"), new ArrayList<>(sections.keySet()));
        EpisodeItem third = (EpisodeItem) sections.get("News").get(1);
        assertEquals("3", third.getId());
        assertEquals("a.mp3", third.getAudioUrl());
        // A missing title comes out as an empty string, not null.
        assertEquals("", third.getTitle());

        Map<String, List<MediaItem>> live = JsonParser.parseLiveList(
                "{\"next\":[{\"title\":\"Drive\"}],\"later\":[],\"now\":[{\"title\":\"Breakfast\"}],\"status\":1}");
        // The live map is ordered now, next, later whatever order the reply uses, and status does
        // not become a key.
        assertEquals(Arrays.asList("now", "next", "later"), new ArrayList<>(live.keySet()));
        assertEquals("Breakfast", ((EpisodeItem) live.get("now").get(0)).getTitle());
    }

    @Test
    public void unparsableRepliesGiveEmptyResultsAndAShowNeedsItsData() {
        // A reply that is not JSON still yields a map holding an empty "now" list.
        assertEquals(Collections.singletonMap("now", Collections.emptyList()), JsonParser.parseLiveList("<html>"));
        assertTrue(JsonParser.parsePosts(null).isEmpty());
        assertTrue(JsonParser.parseLatestAudio("{\"data\":{}}").isEmpty());
        assertTrue(JsonParser.parseLatestShows("[]").isEmpty());
        // parseItems reads only the key it is given, so items under another key give an empty
        // list.
        assertTrue(JsonParser.parseItems("{\"yesterday\":[{\"id\":\"1\"}]}", "today_catch").isEmpty());

        // parseShow returns null when data is missing or is not an object.
        assertNull(JsonParser.parseShow("{\"status\":\"ok\"}"));
        assertNull(JsonParser.parseShow("{\"data\":[]}"));
        // A podcasts entry that is not an object (the 7) is skipped, a missing title_en becomes
        // "", and missing related_shows gives an empty list.
        AudioItems show = JsonParser.parseShow("{\"data\":{\"id\":\"42\",\"podcasts\":[{\"id\":\"9\",\"title\":\"P\"},7]}}");
        assertEquals("42", show.getId());
        assertEquals("", show.getTitleEn());
        assertEquals(1, show.getPodcasts().size());
        assertEquals("P", show.getPodcasts().get(0).getTitle());
        assertTrue(show.getRelatedShows().isEmpty());
    }
}
