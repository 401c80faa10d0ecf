/*
 * Tests the home screen, req_frag 3. answerHome queues a reply for each request the screen makes:
 * settings, the live now-playing entry, latest audio, posts, latest shows and channel details.
 * openHome waits for the progress bar to disappear, since loading ends in either the section list
 * or the error view. The tests cover the now-playing header and its sections, live video only for
 * an activated channel, landscape video with back handling, links to text pages and frequencies,
 * retry after failures, and sharing a trending post through a short link.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.testserver.FakeServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class HomeTest extends ScreenTestBase {

    /**
     * The live title is padded with spaces, and the header shows it trimmed. activated is sent as
     * the string "1" or "0" and decides whether live video is offered.
     */
    private void answerHome(String activated) {
        server.answer("plus/settings", "{\"geo\":{\"country\":{\"code\":\"AE\"}}}");
        server.answer("action=live&scope=audio", "{\"now\":[{\"title\":\" Breakfast \",\"image\":\"a.jpg\"}]}");
        server.answer("action=latest_audio", "{\"data\":[{\"id\":\"7\",\"title\":\"Podcast One\"}]}");
        server.answer("action=posts", "{\"data\":[]}");
        server.answer("getLatestShows", "{\"data\":[{\"id\":\"42\",\"name\":\"Drive\"}]}");
        server.answer("plus/getchanneldetails", "{\"activated\":\"" + activated + "\",\"playback_url\":\"http://v.invalid/live.m3u8\"}");
    }

    /** Opens Home and waits until its request chain has ended in the list or in the error view. */
    private MainActivity openHome() {
        MainActivity activity = open(3);
        // If the bar never disappears, the test fails with "timed out waiting for home loaded".
        await("home loaded", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void homeShowsNowPlayingAndOneSectionPerList() {
        answerHome("1");
        // Replaces the empty posts reply with two posts in different categories. Together with the
        // audio list and the shows list, four sections are expected.
        server.answer("action=posts", "{\"data\":[{\"id\":\"55\",\"title\":\"Big News\",\"category_name\":\"News\"},"
                + "{\"id\":\"56\",\"title\":\"Goal\",\"category_name\":\"Sport\"}]}");
        MainActivity activity = openHome();

        assertEquals("Breakfast", ((TextView) activity.findViewById(R.id.text_header_sub)).getText().toString());
        assertEverySectionShown(activity, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play_live).getVisibility());

        click(activity.findViewById(R.id.btn_play));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SongService.class.getName(), service.getComponent().getClassName());
        // The play button starts SongService with "play_live" as song_id instead of an item id.
        assertEquals("play_live", service.getStringExtra("song_id"));
        assertNotNull(server.last("plus/getchanneldetails"));
    }

    @Test
    public void liveVideoIsOfferedOnlyWhenActivated() {
        answerHome("0");
        MainActivity activity = openHome();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_parent).getVisibility());
        // With activated set to "0", the screen still loads but the live video button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_play_live).getVisibility());
    }

    @Test
    public void liveVideoPlaysInLandscapeAndBackReturnsToPortrait() {
        answerHome("1");
        MainActivity activity = openHome();

        click(activity.findViewById(R.id.btn_play_live));
        // Live video asks for landscape, and the stop of SongService is recorded on the
        // application.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(SongService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exoPlayer).getVisibility());

        // Back is checked twice. While the configuration is landscape, back only asks for portrait
        // and keeps the activity; once the configuration is portrait, back finishes it.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        RuntimeEnvironment.setQualifiers("+port");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenTextPagesAndFrequencies() {
        answerHome("1");
        MainActivity activity = openHome();

        // The fragment hides ll_info, which holds these two links, so they are clicked directly.
        activity.findViewById(R.id.text_privacy).performClick();
        // Both text links open screen 27 with the page title as media_id, and the frequency link
        // opens screen 8 with no media_id.
        assertOpened(activity, 27, "Privacy Policy");
        activity.findViewById(R.id.text_terms).performClick();
        assertOpened(activity, 27, "Terms and Conditions");
        click(activity.findViewById(R.id.tv_frequency_more));
        assertOpened(activity, 8, null);
    }

    private static void assertOpened(MainActivity activity, int reqFrag, String mediaId) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(reqFrag, next.getIntExtra("req_frag", -1));
        assertEquals(mediaId, next.getStringExtra("media_id"));
    }

    @Test
    public void failedRequestShowsErrorWhoseRetryReloads() {
        // The first request fails with 500, and the error view shows the no-internet message.
        server.answer("plus/settings", 500, "{}");
        MainActivity activity = openHome();

        ErrorView error = activity.findViewById(R.id.error_view);
        assertTrue(error.isShown());
        assertEquals(activity.getString(R.string.str_error_no_internet), error.messageText.getText().toString());

        answerHome("1");
        // Everything answers except latest audio, which still leaves the error view up. Because
        // settings is counted twice, the retry started over from the beginning.
        server.answer("action=latest_audio", 500, "{}");
        click(error.retryButton);
        assertTrue(error.isShown());
        assertEquals(2, server.count("plus/settings"));

        answerHome("1");
        // With every reply good and the posts empty, the list comes back with two sections.
        click(error.retryButton);
        RecyclerView sections = activity.findViewById(R.id.recycler_main);
        // The adapter can still be unset right after the click, so the test waits for it before
        // checking visibility.
        await("home reloaded", () -> sections.getAdapter() != null);
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(sections.isShown());
        assertEquals(2, sections.getAdapter().getItemCount());
    }

    @Test
    public void trendingEpisodeOffersShareWithShortLink() {
        answerHome("1");
        // With audio and shows empty, only the Trending posts form a section, so child 0 of the
        // list is that section.
        server.answer("action=latest_audio", "{\"data\":[]}");
        server.answer("getLatestShows", "{\"data\":[]}");
        // Post 55, with category_id 101, opens a dialog on click, while post 56, with category_id
        // 9, starts playback.
        server.answer("action=posts", "{\"data\":[{\"id\":\"55\",\"title\":\"Big News\",\"category_id\":\"101\","
                + "\"category_name\":\"Trending\"},{\"id\":\"56\",\"title\":\"Other\",\"category_id\":\"9\",\"category_name\":\"Trending\"}]}");
        server.answer("shorten_url/generate", "{\"success\":\"yes\",\"data\":{\"full_shorten_link\":\"https://s.example/ab\"}}");
        MainActivity activity = openHome();
        RecyclerView sections = activity.findViewById(R.id.recycler_main);
        RecyclerView cards = sections.getChildAt(0).findViewById(R.id.category_recycler);

        click(cards.getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Big News", ((TextView) dialog.findViewById(R.id.event_name)).getText().toString());
        click(dialog.findViewById(R.id.btn_share));
        // Sharing waits for the shorten_url reply, so the test polls until an activity start is
        // recorded.
        await("share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the post title, a newline and the short link, and the title extra is
        // empty.
        assertEquals("Big News\nhttps://s.example/ab", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", share.getStringExtra(Intent.EXTRA_TITLE));
        FakeServer.Recorded sent = server.last("shorten_url/generate");
        assertEquals("POST", sent.method());
        // The POST form carries the full URL containing article id 55, the same id as news_id, and
        // fixed device and platform values.
        assertEquals(Map.of("full_url", "https://station.example/radio?article_id=55", "news_id", "55",
                "device", "Android", "platform", "App"), sent.form());

        // A reply whose success is "no" leads to the unknown-error toast instead of a share.
        server.answer("shorten_url/generate", "{\"success\":\"no\"}");
        click(dialog.findViewById(R.id.btn_share));
        await("toast", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.str_error_unknown), ShadowToast.getTextOfLatestToast());

        dialog.dismiss();
        click(cards.getChildAt(1));
        // Post 56 plays with its id as song_id.
        assertEquals("56", shadowOf(activity).getNextStartedService().getStringExtra("song_id"));
    }
}
