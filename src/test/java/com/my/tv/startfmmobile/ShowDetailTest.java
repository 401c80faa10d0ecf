/*
 * Tests the show detail page that openShow() opens from a canned show reply. The first test reads
 * the page in both languages and opens a podcast and a related show. The others drive the rating
 * bar with touches made by rate() and click add-to-list and share, checking the form each request
 * sends, the label that flips, and the toasts on failure. The last test checks that the sign-in
 * dialog appears when no user is stored, and again when a token is rejected, after which the
 * stored user is cleared.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.testserver.FakeServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ShowDetailTest extends ScreenTestBase {

    private MainActivity openShow() {
        // The reply has _ar and _en titles and descriptions, a 3 rating, favorite_status 0, two
        // podcasts and one related show.
        server.answer("action=show&cast=yes", "{\"data\":{\"id\":\"201\",\"title_ar\":\"Sabah\",\"title_en\":\"Morning\","
                + "\"description_ar\":\"Wasf\",\"description_en\":\"About\",\"ratings_avg\":\"3\",\"favorite_status\":\"0\","
                + "\"podcasts\":[{\"id\":\"3001\",\"title\":\"Episode 12\"},{\"id\":\"3004\",\"title\":\"Episode 11\"}],"
                + "\"related_shows\":[{\"id\":\"203\",\"name\":\"Chart\"}]}}");
        // req_frag 10, media_id 201 and data_type 4 are the extras a show card sends when clicked.
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("req_frag", 10).putExtra("media_id", "201").putExtra("data_type", 4));
    }

    /** Touches the given star (1 to 5), as a user rates a show. */
    private void rate(MainActivity activity, int stars) {
        RatingBar bar = activity.findViewById(R.id.rating_bar);
        assertTrue("not shown", bar.isShown());
        // The usable width is the bar's width less its left and right padding.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Touching at (stars - 0.1) fifths of that width lands just inside the chosen star's right
        // edge; with 500 px and 5 stars, x is the left padding plus 490.
        float x = bar.getPaddingLeft() + width * (stars - 0.1f) / 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap that sets the rating.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void showDetailListsItsSectionsAndOpensThem() {
        MainActivity activity = openShow();
        View page = activity.findViewById(R.id.ll_parent);

        assertEquals("201", server.last("action=show&cast=yes").query().get("show_id"));
        // Without a stored language the _ar title and description are shown; after EN is stored,
        // the _en ones are.
        assertEquals("Sabah", text(page, R.id.text_name));
        assertEquals("Wasf", text(page, R.id.text_description));
        // ratings_avg "3" becomes a rating of 3, and favorite_status "0" gives the add label.
        assertEquals(3f, ((RatingBar) activity.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertEquals(activity.getString(R.string.str_add_to_my_list), text(page, R.id.text_add_to_list));
        assertEverySectionShown(activity, 2);

        RecyclerView podcasts = section(activity, R.string.str_podcasts);
        assertEquals(2, podcasts.getAdapter().getItemCount());
        assertEquals("Episode 11", text(row(podcasts, 1), R.id.card_title));
        click(row(podcasts, 1));
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(SongService.class.getName(), play.getComponent().getClassName());
        assertEquals("3004", play.getStringExtra("song_id"));
        assertEquals("Episode 11", SongService.currentSongTitle);

        click(row(section(activity, R.string.str_related_shows), 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(10, next.getIntExtra("req_frag", -1));
        assertEquals("203", next.getStringExtra("media_id"));
        assertEquals(4, next.getIntExtra("data_type", -1));

        storeLanguage("EN");
        page = openShow().findViewById(R.id.ll_parent);
        assertEquals("Morning", text(page, R.id.text_name));
        assertEquals("About", text(page, R.id.text_description));
    }

    @Test
    public void ratingAddToListAndShareSendTheirRequests() {
        signIn("tok-7");
        server.answer("channel_users/rate", "{\"success\":\"yes\"}");
        server.answer("channel_users/favorite_shows", "{\"success\":\"true\"}");
        server.answer("shorten_url/generate", "{\"success\":\"yes\",\"data\":{\"full_shorten_link\":\"https://s.invalid/x1\"}}");
        MainActivity activity = openShow();
        // Once signed in, the show request carries the user's id, "u-" plus the token.
        assertEquals("u-tok-7", server.last("action=show&cast=yes").query().get("channel_userid"));

        rate(activity, 5);
        // The token travels as the form field X-API-KEY, and the rating as a float string, so 5
        // stars give "5.0".
        Map<String, String> rate = server.last("channel_users/rate").form();
        assertEquals("tok-7", rate.get("X-API-KEY"));
        assertEquals("201", rate.get("rated_id"));
        assertEquals("5.0", rate.get("rate_value"));
        assertEquals("1", rate.get("rate_type"));

        click(activity.findViewById(R.id.text_add_to_list));
        FakeServer.Recorded fav = server.last("channel_users/favorite_shows");
        assertEquals("POST", fav.method());
        assertEquals("tok-7", fav.form().get("X-API-KEY"));
        assertEquals("201", fav.form().get("category_id"));
        // A successful favorite POST flips the label to remove without signing the user out; a
        // second click sends another request and flips it back.
        assertEquals("1", fav.form().get("fav_type"));
        assertEquals(activity.getString(R.string.str_remove_from_my_list), text(activity.findViewById(R.id.ll_parent), R.id.text_add_to_list));
        assertEquals("tok-7", MyApplication.getInstance().getComponent().getUser().getToken());
        click(activity.findViewById(R.id.text_add_to_list));
        assertEquals(2, server.count("channel_users/favorite_shows"));
        assertEquals(activity.getString(R.string.str_add_to_my_list), text(activity.findViewById(R.id.ll_parent), R.id.text_add_to_list));

        click(activity.findViewById(R.id.btn_share_all));
        Map<String, String> share = server.last("shorten_url/generate").form();
        assertEquals("201", share.get("show_id"));
        // The full URL is built from the show id and the _ar title; in the shared text, the short
        // link from the reply follows the title after a newline.
        assertEquals("https://radio-portal.example/radio/show/201/Sabah", share.get("full_url"));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Sabah\nhttps://s.invalid/x1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedAddToListAndRatingSaySoAndTheLabelStays() {
        signIn("tok-7");
        server.answer("channel_users/favorite_shows", 500, "{}");
        server.answer("channel_users/rate", 500, "{}");
        MainActivity activity = openShow();
        click(activity.findViewById(R.id.text_add_to_list));
        // A failed favorite request keeps the add label and shows the no-internet toast; a failed
        // rating adds a second toast.
        assertEquals(activity.getString(R.string.str_add_to_my_list), text(activity.findViewById(R.id.ll_parent), R.id.text_add_to_list));
        assertEquals(activity.getString(R.string.str_error_no_internet), ShadowToast.getTextOfLatestToast());
        rate(activity, 4);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void signInIsAskedWithoutAUserAndAfterARejectedToken() {
        MainActivity activity = openShow();
        // Without a stored user, both add-to-list and rating ask for sign-in and send no
        // channel_users request.
        click(activity.findViewById(R.id.text_add_to_list));
        assertSignInDialogShown();
        ShadowDialog.getLatestDialog().dismiss();
        rate(activity, 5);
        assertSignInDialogShown();
        assertNull(server.last("channel_users/"));

        signIn("tok-7");
        server.answer("channel_users/favorite_shows", "{\"error\":\"invalid token\"}");
        click(activity.findViewById(R.id.text_add_to_list));
        assertEquals("tok-7", server.last("channel_users/favorite_shows").form().get("X-API-KEY"));
        // An "invalid token" error clears the stored user and asks for sign-in again; a rejected
        // rating below does the same.
        assertNull(MyApplication.getInstance().getComponent().getUser());
        assertSignInDialogShown();
        ShadowDialog.getLatestDialog().dismiss();

        signIn("tok-8");
        server.answer("channel_users/rate", "{\"error\":\"invalid token\"}");
        rate(activity, 2);
        assertEquals("tok-8", server.last("channel_users/rate").form().get("X-API-KEY"));
        assertEquals("2.0", server.last("channel_users/rate").form().get("rate_value"));
        assertNull(MyApplication.getInstance().getComponent().getUser());
        assertSignInDialogShown();
    }
}
