/*
 * Robolectric tests that open MainActivity on a given req_frag screen: 19 for sign-in, 20 for
 * register, 22 for forgotten password, 23 for reset, 26 for verification and 13 for profile. They
 * drive each form through the inner fields of EditTextWithImage. Most tests script the server's
 * reply for an endpoint with server.answer before clicking. They then read what was posted through
 * server.last(...).form() and check the latest toast, the next started Intent and the User stored
 * in the app component. Validation cases go through refused, which asserts that bad input raises
 * one field error and sends nothing.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.detail.UserLoginFragment;
import com.my.tv.startfmmobile.model.User;
import com.my.tv.startfmmobile.views.EditTextWithImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Sign-in, registration, verification, forgotten and reset password, and the profile.
 */
public class AccountTest extends AppTestBase {

    /**
     * Nine characters. Sign-in, registration and reset all accept it, while the tests expect 33
     * characters to be refused as too long and the padded " abcdefg " as too short.
     */
    private static final String GOOD_PASSWORD = "secret123";

    private static TextView field(Activity activity, int id) {
        // Each form field is an EditTextWithImage whose text and error live on its inner
        // editField, so the tests read and write that field rather than the wrapper.
        return ((EditTextWithImage) activity.findViewById(id)).editField;
    }

    private static void type(Activity activity, int id, String text) {
        field(activity, id).setText(text);
    }

    /** Taps the button and checks that exactly this field error came up, with nothing sent. */
    private void refused(Activity activity, int button, int id, int message) {
        // The request count before the click. Comparing it afterwards proves that validation
        // stopped the form before anything was sent.
        int sent = server.requests().size();
        // Clears any error left by an earlier check, so the assertion sees only the error raised
        // by this click.
        field(activity, id).setError(null);
        click(activity.findViewById(button));
        // String.valueOf turns a missing error into the text "null", so the assertion fails with a
        // readable mismatch instead of a NullPointerException.
        assertEquals(activity.getString(message), String.valueOf(field(activity, id).getError()));
        assertEquals(sent, server.requests().size());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Intent next(Activity activity) {
        // Robolectric hands out started intents in order and removes each one it returns. Each
        // call therefore gives the next Intent not yet taken, or null when none is pending, which
        // the assertNull checks rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(int reqFrag, String mediaId, Intent intent) {
        // Each screen change checked in these flows is a new MainActivity that carries the target
        // screen in req_frag and an optional id in media_id.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(reqFrag, intent.getIntExtra("req_frag", -1));
        assertEquals(mediaId, intent.getStringExtra("media_id"));
    }

    private static User storedUser() {
        // Reads the user the app component has saved. The registration test expects null here
        // after a refused attempt.
        return MyApplication.getInstance().getComponent().getUser();
    }

    private MainActivity open(int reqFrag, String mediaId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("req_frag", reqFrag).putExtra("media_id", mediaId));
    }

    @Test
    public void signInValidatesPostsAndStoresUser() {
        // The inputs are fixed one rule at a time, so each refusal shows the next rule in line:
        // empty username, then e-mail format, then a password that is too short, then one that is
        // too long.
        MainActivity activity = open(19);
        refused(activity, R.id.btn_sign_in, R.id.et_view_username, R.string.login_enter_username);
        type(activity, R.id.et_view_username, "ann.mail.com");
        refused(activity, R.id.btn_sign_in, R.id.et_view_username, R.string.login_enter_valid_email);
        // The padded address checks that the email posted below is the trimmed value.
        type(activity, R.id.et_view_username, " ann@mail.com ");
        type(activity, R.id.et_view_password, " abcdefg ");
        refused(activity, R.id.btn_sign_in, R.id.et_view_password, R.string.login_password_limit);
        type(activity, R.id.et_view_password, "a".repeat(33));
        refused(activity, R.id.btn_sign_in, R.id.et_view_password, R.string.login_password_max_limit);

        // Scripted before the click so the login request gets this reply. Its data object is what
        // must end up as the stored User.
        server.answer("auth/login", "{\"data\":{\"id\":\"5\",\"username\":\"ann5\",\"name\":\"Ann\","
                + "\"email\":\"ann@mail.com\",\"token\":\"tok-5\"}}");
        type(activity, R.id.et_view_password, GOOD_PASSWORD);
        click(activity.findViewById(R.id.btn_sign_in));

        Map<String, String> form = server.last("auth/login").form();
        assertEquals("ann@mail.com", form.get("email"));
        assertEquals(GOOD_PASSWORD, form.get("password"));
        assertEquals(string(R.string.url_channel_id), form.get("channel_id"));
        User user = storedUser();
        assertEquals("5", user.getId());
        assertEquals("ann5", user.getUsername());
        assertEquals("Ann", user.getName());
        assertEquals("ann@mail.com", user.getEmail());
        assertEquals("tok-5", user.getToken());
        // A successful sign-in moves to screen 13 and finishes the sign-in activity.
        assertEquals(13, next(activity).getIntExtra("req_frag", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInErrorsAndLinks() {
        MainActivity activity = open(19);
        type(activity, R.id.et_view_username, "ann@mail.com");
        type(activity, R.id.et_view_password, GOOD_PASSWORD);

        // Not verified: the reply's user is stored and its id goes to the verification screen.
        server.answer("auth/login", "{\"error\":\"Not verified\",\"error_code\":\"ACCOUNT_NOT_VERIFIED\","
                + "\"data\":{\"id\":\"8\"}}");
        click(activity.findViewById(R.id.btn_sign_in));
        assertOpens(26, "8", next(activity));
        assertEquals("Not verified", ShadowToast.getTextOfLatestToast());
        // Unlike a successful sign-in, the activity does not finish here, so the form is still on
        // screen.
        assertTrue(activity.findViewById(R.id.btn_sign_in).isShown());

        // A later error without that code must not reopen the verification screen.
        server.answer("auth/login", "{\"error\":\"Blocked\"}");
        click(activity.findViewById(R.id.btn_sign_in));
        assertNull(next(activity));
        // Nor does a reply that is not JSON count as signed in.
        server.answer("auth/login", "<html>Bad gateway</html>");
        click(activity.findViewById(R.id.btn_sign_in));
        assertNull(next(activity));
        // With error_code INVALID_CREDENTIALS, the error text is toasted and nothing is started,
        // which leaves the user on the form.
        server.answer("auth/login", "{\"error\":\"Wrong password\",\"error_code\":\"INVALID_CREDENTIALS\"}");
        click(activity.findViewById(R.id.btn_sign_in));
        assertNull(next(activity));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing() && activity.findViewById(R.id.btn_sign_in).isShown());

        // The sign-up button opens screen 20 and the forgot-password link opens screen 22, and
        // neither passes a media_id.
        click(activity.findViewById(R.id.btn_sign_up));
        assertOpens(20, null, next(activity));
        click(activity.findViewById(R.id.text_forgot_password));
        assertOpens(22, null, next(activity));
    }

    @Test
    public void registerValidatesPostsAndOpensVerification() {
        MainActivity activity = open(20);
        // The registration screen reuses the btn_sign_in id for its submit button.
        int send = R.id.btn_sign_in;
        // Fields are filled in the order the checks expect them: name, password length, email
        // presence and format, then the confirmation's length.
        refused(activity, send, R.id.et_view_username, R.string.login_enter_username);
        type(activity, R.id.et_view_username, "Ann");
        refused(activity, send, R.id.et_view_password, R.string.login_password_limit);
        type(activity, R.id.et_view_password, "b".repeat(33));
        refused(activity, send, R.id.et_view_password, R.string.login_password_max_limit);
        type(activity, R.id.et_view_password, GOOD_PASSWORD);
        refused(activity, send, R.id.et_view_email, R.string.login_enter_email);
        type(activity, R.id.et_view_email, "ann.mail.com");
        refused(activity, send, R.id.et_view_email, R.string.login_enter_valid_email);
        type(activity, R.id.et_view_email, "ann@mail.com");
        refused(activity, send, R.id.et_view_confirm_password, R.string.login_password_limit);
        // The confirmation differs by one character, so the mismatch toast appears. The empty
        // request list also proves that none of the earlier refusals sent anything.
        type(activity, R.id.et_view_confirm_password, "secret124");
        click(activity.findViewById(send));
        assertEquals(string(R.string.str_confirm_password_same), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());

        // A trailing space on the confirmation is accepted, and the password_confirmation posted
        // below must be the trimmed value.
        type(activity, R.id.et_view_confirm_password, GOOD_PASSWORD + " ");
        // The test expects an error on email to have its message toasted as sent, while an error
        // keyed by name gets the generic unknown-error text.
        server.answer("auth/register", "{\"errors\":{\"email\":[\"The email has already been taken.\"]}}");
        click(activity.findViewById(send));
        assertEquals("The email has already been taken.", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
        assertNull(storedUser());
        server.answer("auth/register", "{\"errors\":{\"name\":[\"The name has already been taken.\"]}}");
        click(activity.findViewById(send));
        assertEquals(string(R.string.str_error_unknown), ShadowToast.getTextOfLatestToast());

        // This success reply carries only an id and a name. The test then expects no stored user
        // check to apply, only navigation to verification.
        server.answer("auth/register", "{\"success\":true,\"data\":{\"id\":\"77\",\"name\":\"Ann\"}}");
        click(activity.findViewById(send));
        Map<String, String> form = server.last("auth/register").form();
        assertEquals("ann@mail.com", form.get("email"));
        assertEquals("Ann", form.get("name"));
        assertEquals(GOOD_PASSWORD, form.get("password"));
        assertEquals(GOOD_PASSWORD, form.get("password_confirmation"));
        assertEquals(string(R.string.url_channel_id), form.get("channel_id"));
        // On success the new account's id, 77, goes to verification screen 26, and the register
        // screen finishes.
        assertOpens(26, "77", next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verificationResendsCodeThenOpensSignIn() {
        // Opened with media_id 77, which is the id the resend request must post.
        MainActivity activity = open(26, "77");
        // A reply with an error has that error toasted, and the screen stays open.
        server.answer("send_verification_code", "{\"error\":\"Too many requests\"}");
        click(activity.findViewById(R.id.btn_resend));
        assertEquals("Too many requests", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));

        server.answer("send_verification_code", "{\"success\":true}");
        click(activity.findViewById(R.id.btn_resend));
        Map<String, String> form = server.last("send_verification_code").form();
        assertEquals("77", form.get("id"));
        assertEquals(string(R.string.url_channel_id), form.get("channel_id"));
        // Two calls in total, because the refused attempt above also reached the server.
        assertEquals(2, server.count("send_verification_code"));
        assertOpens(19, null, next(activity));
        assertEquals(string(R.string.str_new_verification_code_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordTokenReachesResetForm() {
        MainActivity activity = open(22);
        type(activity, R.id.et_view_email, "ann@mail.com");
        // The reply's token becomes the media_id of reset screen 23. That screen then checks the
        // key the user types against it.
        server.answer("plus/forgot_password", "{\"token\":\"k-314\"}");
        click(activity.findViewById(R.id.btn_send));
        assertEquals("ann@mail.com", server.last("plus/forgot_password").form().get("email"));
        Intent reset = next(activity);
        assertOpens(23, "k-314", reset);

        // Opens the exact Intent the previous screen started, so the reset form receives k-314 as
        // the app passed it.
        MainActivity form = open(reset);
        type(form, R.id.et_view_new_pass, GOOD_PASSWORD);
        type(form, R.id.et_view_reset_key, "k-999");
        // A key that differs from the token carried in media_id is refused locally.
        refused(form, R.id.btn_reset, R.id.et_view_reset_key, R.string.login_enter_validation_token);
        assertEquals(0, server.count("change_password"));

        type(form, R.id.et_view_reset_key, "k-314");
        // A body that is not JSON leads to the generic unknown-error toast.
        server.answer("plus/change_password", "Service unavailable");
        click(form.findViewById(R.id.btn_reset));
        assertEquals(string(R.string.str_error_unknown), ShadowToast.getTextOfLatestToast());
        // The error code TOKEN_NOT_MATCH maps to the wrong-verification-code message instead of
        // being shown raw.
        server.answer("plus/change_password", "{\"error\":\"TOKEN_NOT_MATCH\"}");
        click(form.findViewById(R.id.btn_reset));
        assertEquals(string(R.string.login_wrong_verification_code), ShadowToast.getTextOfLatestToast());
        assertNull(next(form));

        // The success reply here is a JSON array, not an object. It leads back to sign-in screen
        // 19 with a confirmation toast.
        server.answer("plus/change_password", "[{\"changed\":true}]");
        click(form.findViewById(R.id.btn_reset));
        Map<String, String> sent = server.last("plus/change_password").form();
        assertEquals("k-314", sent.get("token"));
        assertEquals(GOOD_PASSWORD, sent.get("password"));
        assertOpens(19, null, next(form));
        assertEquals(string(R.string.login_password_changed_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsStoredUserOrSignIn() {
        // With no stored user, the profile screen shows UserLoginFragment and its sign-in button.
        MainActivity activity = open(13);
        assertTrue(activity.currentFragment instanceof UserLoginFragment);
        assertTrue(activity.findViewById(R.id.btn_sign_in).isShown());

        User user = new User();
        user.setId("5");
        user.setName("Ann");
        user.setEmail("ann@mail.com");
        // The user is saved through the component, and the screen is then opened again so it reads
        // the stored user when it starts.
        MyApplication.getInstance().getComponent().saveUser(user);
        activity = open(13);
        // The profile fills its name and email views from the stored user.
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
        assertEquals("ann@mail.com", ((TextView) activity.findViewById(R.id.text_email)).getText().toString());
    }
}
