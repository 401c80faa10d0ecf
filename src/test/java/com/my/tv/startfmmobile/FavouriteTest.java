/*
 * Tests the favourites screen, req_frag 21, for a signed-in user. The screen loads favorite_shows
 * and favorite_audios with the user's token and shows them as two sections; clicking an item opens
 * or plays it, and its card action removes it with a POST. answerFavourites signs in with the
 * token tok-9 and queues both replies with the given number of items, and openFavourites also
 * opens the screen. Further tests cover paging with the more link, a rejected token that signs the
 * user out, retry after a failed load, and a toast when a removal fails.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.testserver.FakeServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavouriteTest extends ScreenTestBase {

    private MainActivity openFavourites(int showCount, int audioCount) {
        answerFavourites(showCount, audioCount);
        return open(21);
    }

    /**
     * Items are numbered from 1, so their fields can be predicted. Show i has category_id "20"+i
     * and name "Show i"; audio i has id "900"+i, audio_id "300"+i and title "Episode i". For
     * example, show 2 gets category_id 202 and audio 1 gets audio_id 3001.
     */
    private void answerFavourites(int showCount, int audioCount) {
        signIn("tok-9");
        StringBuilder shows = new StringBuilder();
        // A comma goes before every item but the first, so a count of zero gives an empty data
        // array.
        for (int i = 1; i <= showCount; i++) {
            shows.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"category_id\":\"20").append(i)
                    .append("\",\"name\":\"Show ").append(i).append("\"}");
        }
        StringBuilder audios = new StringBuilder();
        for (int i = 1; i <= audioCount; i++) {
            audios.append(i > 1 ? "," : "").append("{\"id\":\"900").append(i).append("\",\"audio_id\":\"300").append(i)
                    .append("\",\"title\":\"Episode ").append(i).append("\"}");
        }
        server.answer("channel_users/favorite_shows", "{\"success\":\"true\",\"data\":[" + shows + "]}");
        server.answer("channel_users/favorite_audios", "{\"success\":\"true\",\"data\":[" + audios + "]}");
    }

    @Test
    public void favouritesListShowsAndAudiosOfTheStoredUser() {
        MainActivity activity = openFavourites(5, 1);
        // On load the token travels in the query as X-API-KEY, while the removal POST further down
        // carries it in the form.
        assertEquals("tok-9", server.last("channel_users/favorite_shows").query().get("X-API-KEY"));
        assertEquals("tok-9", server.last("channel_users/favorite_audios").query().get("X-API-KEY"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_main)).getAdapter().getItemCount());

        RecyclerView shows = section(activity, R.string.my_list);
        // Five shows arrive but four cards are shown and more is visible, so the section starts
        // with a page of four.
        assertEquals(4, shows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, sectionRow(activity, R.string.my_list).findViewById(R.id.tv_more).getVisibility());
        click(row(shows, 1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Opening Show 2 starts screen 10 with its category_id, 202, as media_id and 21 as
        // data_type.
        assertEquals(10, next.getIntExtra("req_frag", -1));
        assertEquals("202", next.getStringExtra("media_id"));
        assertEquals(21, next.getIntExtra("data_type", -1));

        click(row(section(activity, R.string.str_my_favourite), 0));
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(SongService.class.getName(), play.getComponent().getClassName());
        // The play request sends audio_id 3001 as song_id, not the item id 9001.
        assertEquals("3001", play.getStringExtra("song_id"));

        // Removing Show 1 POSTs its category_id 201 with fav_type 1. After that, Show 2 comes
        // first, the four remaining shows still fill four cards, and more is hidden.
        click(row(shows, 0).findViewById(R.id.btn_card_action));
        FakeServer.Recorded sent = server.last("channel_users/favorite_shows");
        assertEquals("POST", sent.method());
        assertEquals("tok-9", sent.form().get("X-API-KEY"));
        assertEquals("201", sent.form().get("category_id"));
        assertEquals("1", sent.form().get("fav_type"));
        shows = section(activity, R.string.my_list);
        assertEquals(4, shows.getAdapter().getItemCount());
        assertEquals("Show 2", text(row(shows, 0), R.id.card_title));
        assertEquals(View.GONE, sectionRow(activity, R.string.my_list).findViewById(R.id.tv_more).getVisibility());

        click(row(section(activity, R.string.str_my_favourite), 0).findViewById(R.id.btn_card_action));
        sent = server.last("channel_users/favorite_audios");
        assertEquals("POST", sent.method());
        assertEquals("3001", sent.form().get("audio_id"));
        // Removing the only audio leaves its section showing the not-found text.
        assertEquals(View.VISIBLE, sectionRow(activity, R.string.str_my_favourite).findViewById(R.id.text_episodes_not_found).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eachMoreGrowsFromItsOwnSectionsCards() {
        // The audio section grows in steps of four: 4 cards at first, 8 after one more, then all
        // 11, after which more is hidden. The shows section stays at its 2 cards throughout.
        MainActivity activity = openFavourites(2, 11);
        View audios = sectionRow(activity, R.string.str_my_favourite);
        assertEquals(4, section(activity, R.string.str_my_favourite).getAdapter().getItemCount());
        assertEquals(2, section(activity, R.string.my_list).getAdapter().getItemCount());

        click(audios.findViewById(R.id.tv_more));
        assertEquals(8, section(activity, R.string.str_my_favourite).getAdapter().getItemCount());
        click(audios.findViewById(R.id.tv_more));
        assertEquals(11, section(activity, R.string.str_my_favourite).getAdapter().getItemCount());
        assertEquals(View.GONE, audios.findViewById(R.id.tv_more).getVisibility());
    }

    @Test
    public void aRejectedTokenSignsTheUserOut() {
        MainActivity activity = openFavourites(5, 1);
        // Only the next favorite_shows reply changes, and it carries an invalid token error with
        // no success field.
        server.answer("channel_users/favorite_shows", "{\"error\":\"invalid token\"}");
        click(row(section(activity, R.string.my_list), 0).findViewById(R.id.btn_card_action));
        assertEquals("tok-9", server.last("channel_users/favorite_shows").form().get("X-API-KEY"));
        assertNull(MyApplication.getInstance().getComponent().getUser());
        assertSignInDialogShown();
        // Show 1 is gone from the list even though the server rejected its removal.
        assertEquals("Show 2", text(row(section(activity, R.string.my_list), 0), R.id.card_title));
    }

    @Test
    public void aFailedLoadRetriesIntoTheListAndAFailedRemovalSaysSo() {
        answerFavourites(5, 1);
        // The shows load but the audios fail with 500, and that single failure is enough to show
        // the error view.
        server.answer("channel_users/favorite_audios", 500, "{}");
        MainActivity activity = open(21);
        ErrorView error = activity.findViewById(R.id.error_view);
        assertTrue(error.isShown());

        // Queues both good replies again, replacing the audios 500 before the retry.
        answerFavourites(5, 1);
        click(error.retryButton);
        assertTrue(activity.findViewById(R.id.recycler_main).isShown());

        server.answer("channel_users/favorite_shows", 500, "{}");
        click(row(section(activity, R.string.my_list), 0).findViewById(R.id.btn_card_action));
        // After the failed removal the latest dialog is no longer showing, and the no-internet
        // text appears as a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.str_error_no_internet), ShadowToast.getTextOfLatestToast());
    }
}
