/*
 * Each screen is opened by req_frag through the inherited open helper. nextReqFrag reads the
 * MainActivity intent a tap starts, and refused taps send on an incomplete form and checks that
 * the fake server received nothing.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.utils.DialogHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The More page, the contact form and the sign-in dialog.
 */
public class MoreTest extends AppTestBase {

    /**
     * Returns -1 when the started intent carries no req_frag.
     */
    private static int nextReqFrag(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("req_frag", -1);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps send and checks that exactly this field error came up, with nothing sent. */
    private void refused(Activity activity, int id, int message) {
        click(activity.findViewById(R.id.btn_send));
        // String.valueOf turns a missing error into "null", so the comparison fails with a
        // readable message rather than throwing.
        assertEquals(activity.getString(message), String.valueOf(((EditText) activity.findViewById(id)).getError()));
        assertTrue(server.requests().isEmpty());
        ((EditText) activity.findViewById(id)).setError(null);
    }

    @Test
    public void moreOpensCompetitionAndProfile() {
        MainActivity activity = open(14);
        // The competition and profile entries start MainActivity with req_frag 1 and 13.
        click(activity.findViewById(R.id.menu_competition));
        assertEquals(1, nextReqFrag(activity));
        click(activity.findViewById(R.id.menu_profile));
        assertEquals(13, nextReqFrag(activity));
    }

    @Test
    public void contactFormPicksCategoryValidatesAndPosts() {
        MainActivity activity = open(28);
        // Tapping the category row opens a popup window whose list holds five entries; the entry
        // at index 1 is str_suggestion and becomes the shown category.
        click(activity.findViewById(R.id.rl_category));
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recycler_popup);
        assertEquals(5, list.getAdapter().getItemCount());
        click(list.getChildAt(1));
        TextView category = activity.findViewById(R.id.text_category);
        assertEquals(activity.getString(R.string.str_suggestion), category.getText().toString());

        // Fields are refused in the order name, email, mobile, message, and each step fills only
        // the field just refused, so every later field is still empty when its own error is
        // expected. An email without "@" gets the invalid-email error, a nine-digit number is
        // refused and ten digits pass.
        refused(activity, R.id.et_name, R.string.login_enter_username);
        type(activity, R.id.et_name, "Ann");
        refused(activity, R.id.et_mail, R.string.login_enter_email);
        type(activity, R.id.et_mail, "ann.mail.com");
        refused(activity, R.id.et_mail, R.string.login_enter_valid_email);
        type(activity, R.id.et_mail, "ann@mail.com");
        type(activity, R.id.et_mobile_number, "050123456");
        refused(activity, R.id.et_mobile_number, R.string.login_enter_valid_number);
        type(activity, R.id.et_mobile_number, "0501234567");
        refused(activity, R.id.et_message, R.string.login_enter_message);
        type(activity, R.id.et_message, "Play more jazz");

        // With every field valid, the post to contact_send_api carries the typed values, with
        // contact_type set to the picked category's text; the reply's success text becomes a toast
        // and the send button is shown afterwards.
        server.answer("contact_send_api", "{\"success\":\"Thank you for your message.\"}");
        click(activity.findViewById(R.id.btn_send));
        Map<String, String> form = server.last("contact_send_api").form();
        assertEquals("Ann", form.get("name"));
        assertEquals("ann@mail.com", form.get("email"));
        assertEquals("0501234567", form.get("telephone"));
        assertEquals("Play more jazz", form.get("message"));
        assertEquals(activity.getString(R.string.str_suggestion), form.get("contact_type"));
        assertEquals("Thank you for your message.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_send).isShown());
    }

    @Test
    public void signInDialogSignUpOpensProfileOnce() {
        MainActivity activity = open(14);
        // The dialog is shown directly; one tap on sign up starts profile (req_frag 13) exactly
        // once and dismisses the dialog.
        DialogHelper.showSignInDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_sign_up));
        assertEquals(13, nextReqFrag(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }
}
