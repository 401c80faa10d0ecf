/*
 * Robolectric tests of the genre screen that open(4) brings up. Each test answers the
 * genre_with_shows request from the fake server, then reads the outer list of genres and the inner
 * list of shows inside each genre row. The first test follows a show card into a new MainActivity.
 * The second cuts the first load short with a pause. The third turns a failed reply into a retry
 * that succeeds.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ProgramsTest extends ScreenTestBase {

    @Test
    public void genresListTheirShowsAndAShowOpensItsDetail() {
        server.answer("genre_with_shows", "{\"data\":[{\"title\":\"Music\",\"shows\":[{\"id\":\"201\",\"name\":\"Morning\"},"
                + "{\"id\":\"203\",\"name\":\"Chart\"}]},{\"title\":\"Talk\",\"shows\":[{\"id\":\"202\",\"name\":\"Drive\"}]}]}");
        MainActivity activity = open(4);

        // The request is expected to carry channel_id 10 in its query, though the test never
        // passes a channel.
        assertEquals("10", server.last("genre_with_shows").query().get("channel_id"));
        RecyclerView genres = activity.findViewById(R.id.recycler_main);
        assertEquals(2, genres.getAdapter().getItemCount());
        assertEquals("Talk", text(row(genres, 1), R.id.genre_title));
        // Each genre row holds its own RecyclerView; row 0 is Music, whose two shows are Morning
        // and Chart.
        RecyclerView shows = row(genres, 0).findViewById(R.id.genre_recycler);
        assertEquals(2, shows.getAdapter().getItemCount());
        assertEquals("Chart", text(row(shows, 1), R.id.card_title));

        // A click on the action button inside a card must start nothing; only a click on the card
        // itself navigates.
        click(row(shows, 1).findViewById(R.id.btn_card_action));
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(row(shows, 1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new MainActivity is expected to get req_frag 10, the show's id as media_id and
        // data_type 4, the same extras ShowDetailTest uses to open a show.
        assertEquals(10, next.getIntExtra("req_frag", -1));
        assertEquals("203", next.getStringExtra("media_id"));
        assertEquals(4, next.getIntExtra("data_type", -1));
    }

    @Test
    public void aLoadCutShortByAPauseStartsAgainOnResume() {
        server.answer("genre_with_shows", "{\"data\":[{\"title\":\"Talk\",\"shows\":[]}]}");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("req_frag", 4));
        // The pause right after the first resume interrupts the load, so the second resume must
        // start it again; otherwise the progress bar would stay visible and the list empty.
        screen.create().start().resume().pause().resume().visible();
        settle();
        assertEquals(View.GONE, screen.get().findViewById(R.id.progressBar).getVisibility());
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.recycler_main)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedGenreLoadOffersRetry() {
        server.answer("genre_with_shows", 500, "{}");
        MainActivity activity = open(4);
        View error = activity.findViewById(R.id.error_view);
        assertEquals(activity.getString(R.string.str_error_no_internet), text(error, R.id.tv_error_msg));
        assertEquals(View.VISIBLE, error.getVisibility());

        // A good reply is set up before the retry click, which is expected to hide the error view
        // and fill the list with the one genre.
        server.answer("genre_with_shows", "{\"data\":[{\"title\":\"Talk\",\"shows\":[]}]}");
        click(error.findViewById(R.id.btn_error_retry));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_main)).getAdapter().getItemCount());
    }
}
