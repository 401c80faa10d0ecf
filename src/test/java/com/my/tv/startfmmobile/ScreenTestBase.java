/*
 * Shared helpers for screen tests. row() and text() read what a list row or a view shows, and
 * sectionRow(), section() and assertEverySectionShown() find the titled sections of the main list
 * and their card lists. signIn(), storeLanguage() and assertSignInDialogShown() set or check the
 * user state that screens react to. Each lookup of a row goes through row(), so it fails with an
 * assertion when that row is not laid out.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.model.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Finds what a screen shows, and sets the stored user and language as the app stores them. */
public abstract class ScreenTestBase extends AppTestBase {

    protected static View row(RecyclerView list, int position) {
        // The holder is null for a position with no bound view, such as one scrolled off screen,
        // hence the assertion.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row of the section (CategoryAdapter) with this title. */
    protected static View sectionRow(MainActivity activity, int title) {
        RecyclerView sections = activity.findViewById(R.id.recycler_main);
        for (int i = 0; i < sections.getAdapter().getItemCount(); i++) {
            // Titles are compared with the resource string, so the match follows the current
            // locale; rows before the match must also be laid out.
            if (activity.getString(title).equals(text(row(sections, i), R.id.category_title))) {
                return row(sections, i);
            }
        }
        throw new AssertionError("no section " + activity.getString(title));
    }

    /** Every section (CategoryAdapter) row is laid out, each with its cards. */
    protected static void assertEverySectionShown(MainActivity activity, int count) {
        RecyclerView sections = activity.findViewById(R.id.recycler_main);
        assertEquals(count, sections.getAdapter().getItemCount());
        for (int i = 0; i < count; i++) {
            RecyclerView cards = row(sections, i).findViewById(R.id.category_recycler);
            // A nested list with no child views has not laid out its cards, so this counts
            // children rather than adapter items.
            assertTrue("no cards in section " + i, cards.getChildCount() > 0);
        }
    }

    protected static RecyclerView section(MainActivity activity, int title) {
        return sectionRow(activity, title).findViewById(R.id.category_recycler);
    }

    protected static void signIn(String token) {
        User user = new User();
        // The id is "u-" plus the token, which tests check in channel_userid, for example
        // "u-tok-7".
        user.setId("u-" + token);
        user.setToken(token);
        MyApplication.getInstance().getComponent().saveUser(user);
    }

    protected static void storeLanguage(String language) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ae.admedia.starfm_default", Context.MODE_PRIVATE)
                .edit().putString("key_show_language_selection", language).commit();
    }

    protected static void assertSignInDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The sign-in dialog is recognised by its sign-up button.
        assertNotNull(dialog.findViewById(R.id.btn_sign_up));
    }
}
