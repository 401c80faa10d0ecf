/*
 * Opens MainActivity on content pages by req_frag and checks what they show from fake-server
 * replies: the events list, frequencies, terms and privacy text, and the exclusive and expo
 * category pages, including failure and retry. text reads a trimmed TextView string, and awaitList
 * waits until recycler_main has laid out an exact number of rows. Replies are registered before a
 * page is opened, since the page requests its data as it starts.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class PagesTest extends AppTestBase {

    private static String text(View root, int id) {
        // Trimming removes the trailing line breaks that paragraph tags leave once HTML is turned
        // into text.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private RecyclerView awaitList(MainActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_main);
        // getChildCount counts laid-out rows, not adapter items, so the expected rows must fit on
        // screen.
        await(rows + " rows", () -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void eventsAreListed() {
        // The second event's date is empty and its date view must be GONE; the first event's HTML
        // description must read as plain text.
        server.answer("action=events", "{\"data\":[{\"title\":\"Beach Fest\",\"description\":\"<b>Sun</b> and sea\","
                + "\"date\":\"2024-05-01\"},{\"title\":\"Expo Night\",\"description\":\"Stands\",\"date\":\"\"}]}");
        MainActivity activity = open(2);

        RecyclerView list = awaitList(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_parent).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("Beach Fest", text(first, R.id.event_name));
        assertEquals("Sun and sea", text(first, R.id.event_description));
        assertEquals("2024-05-01", text(first, R.id.event_date));
        assertEquals("Expo Night", text(list.getChildAt(1), R.id.event_name));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.event_date).getVisibility());
    }

    @Test
    public void theTappedEventAloneKeepsItsMarkWhileTheListScrolls() {
        // Twenty events need scrolling, so RecyclerView reuses row views. After the first row is
        // tapped, no row seen during four screen-height scrolls may show sub_image1 selected, so
        // the mark must not carry over to a reused view; back at the top, row 0 must still be
        // selected.
        StringBuilder events = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            events.append(i > 0 ? "," : "").append("{\"title\":\"Event ").append(i).append("\"}");
        }
        server.answer("action=events", "{\"data\":[" + events + "]}");
        RecyclerView list = open(2).findViewById(R.id.recycler_main);
        click(list.getChildAt(0));
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, list.getHeight());
            for (int c = 0; c < list.getChildCount(); c++) {
                assertFalse(list.getChildAt(c).findViewById(R.id.sub_image1).isSelected());
            }
        }
        list.scrollToPosition(0);
        settle();
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sub_image1).isSelected());
    }

    @Test
    public void failedEventsAndTextLoadsHideTheSpinnerAndSaySo() {
        // A 500 reply hides the spinner and toasts the no-internet string; a failing terms page
        // adds a second toast, making two in all.
        server.answer("action=events", 500, "{}");
        assertEquals(View.GONE, open(2).findViewById(R.id.progressBar).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_error_no_internet), ShadowToast.getTextOfLatestToast());

        server.answer("radio/getInfo", 500, "{}");
        MainActivity terms = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("req_frag", 27).putExtra("media_id", "Terms and Conditions"));
        assertEquals(View.GONE, terms.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void noEventsOnlyHidesTheSpinner() {
        // An empty data array hides the spinner but leaves ll_parent GONE and sets no adapter.
        server.answer("action=events", "{\"data\":[]}");
        MainActivity activity = open(2);

        await("loaded", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_parent).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_main)).getAdapter());
    }

    @Test
    public void frequenciesListTheThreeStations() {
        // No reply is registered because the three rows come from string resources; a map is
        // compared so row order does not matter.
        MainActivity activity = open(8);

        RecyclerView list = awaitList(activity, 3);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            rows.put(text(list.getChildAt(i), R.id.frequency_name), text(list.getChildAt(i), R.id.frequency_time));
        }
        assertEquals(Map.of(activity.getString(R.string.frequency_1), activity.getString(R.string.frequency_1_value),
                activity.getString(R.string.frequency_2), activity.getString(R.string.frequency_2_value),
                activity.getString(R.string.frequency_3), activity.getString(R.string.frequency_3_value)), rows);
    }

    @Test
    public void termsAndPrivacyShowTheirOwnText() {
        // One getInfo reply carries all three texts; the page picks the one matching the title
        // passed as media_id and drops the HTML tags.
        server.answer("radio/getInfo", "{\"data\":{\"about_text\":\"About\",\"terms_text\":\"<p>Our <b>terms</b></p>\","
                + "\"privacy_text\":\"<p>Your data</p>\"}}");

        assertEquals("Our terms", infoText("Terms and Conditions"));
        assertEquals("Your data", infoText("Privacy Policy"));
    }

    private String infoText(String title) {
        MainActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("req_frag", 27).putExtra("media_id", title));
        // ll_parent becoming visible is the point at which the text has been filled in.
        await("text shown", () -> activity.findViewById(R.id.ll_parent).getVisibility() == View.VISIBLE);
        return text(activity.getWindow().getDecorView(), R.id.text_info);
    }

    @Test
    public void exclusiveAndExpoShowTheirCategoryAndPlayAnEpisode() {
        // Of the two items for category 101, only "Morning Mix" is listed, and the page title is
        // its category_name "Picks".
        server.answer("category_id=101", "{\"data\":[{\"id\":\"61\",\"title\":\"Morning Mix\",\"category_name\":\"Picks\"},"
                + "{\"id\":\"62\",\"title\":\"Late Show\",\"category_name\":\"Other\"}]}");
        server.answer("category_id=102", "{\"data\":[{\"id\":\"71\",\"title\":\"Expo Talk\",\"category_name\":\"Expo Live\"}]}");

        MainActivity exclusive = open(30);
        RecyclerView list = awaitList(exclusive, 1);
        assertEquals("101", server.last("action=posts").query().get("category_id"));
        assertEquals("Picks", text(exclusive.getWindow().getDecorView(), R.id.page_title));
        assertEquals("Morning Mix", text(list.getChildAt(0), R.id.event_name));
        // Tapping a row starts SongService with the item's id as song_id.
        click(list.getChildAt(0));
        assertEquals("61", shadowOf(exclusive).getNextStartedService().getStringExtra("song_id"));

        // req_frag 31 requests category 102 through the same action=posts call.
        MainActivity expo = open(31);
        awaitList(expo, 1);
        assertEquals("102", server.last("action=posts").query().get("category_id"));
        assertEquals("Expo Live", text(expo.getWindow().getDecorView(), R.id.page_title));
    }

    @Test
    public void aFailedExclusiveLoadOffersRetry() {
        // A failed load shows error_view with the no-internet message and hides the spinner; after
        // the reply is replaced, retry hides the error view and loads the list.
        server.answer("category_id=101", 500, "{}");
        MainActivity activity = open(30);
        View error = activity.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(activity.getString(R.string.str_error_no_internet), text(error, R.id.tv_error_msg));

        server.answer("category_id=101", "{\"data\":[{\"id\":\"61\",\"title\":\"Morning Mix\",\"category_name\":\"Picks\"}]}");
        click(error.findViewById(R.id.btn_error_retry));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Morning Mix", text(awaitList(activity, 1).getChildAt(0), R.id.event_name));
    }
}
