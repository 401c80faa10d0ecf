/*
 * Shows an email-and-password sign-in form, checks the input locally and, when it passes, posts it
 * as a multipart form through UrlLoadTask with loginCallback. The callback's onStart hides the
 * sign-in button behind the progress bar and copies the trimmed input into username and password,
 * which getRequestBody later sends. onResponse parses the JSON reply into errorMessage, errorCode
 * and a saved User. onSuccess then uses those fields either to start MainActivity and finish the
 * host, or to restore the button and report the error. The sign-up and forgot-password links each
 * start MainActivity with a different req_frag extra, and hostActivity, set in onCreate, is needed
 * for binding, validation, messages and navigation.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.MyApplication;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.User;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.EditTextWithImage;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserLoginFragment extends Fragment implements View.OnClickListener{
    /**
     * Bundle keys that newInstance stores its two strings under; onCreate reads them back with the
     * same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onCreate from getActivity(); bindViews and validateInput read strings through it, so
     * they rely on onCreate having run before onCreateView.
     */
    private MainActivity hostActivity;

    /**
     * Trimmed credentials captured by loginCallback.onStart and read by getRequestBody; they start
     * empty and keep the last attempt's values between attempts.
     */
    private String username = "", password = "";

    private EditTextWithImage usernameInput, passwordInput;
    private TextView forgotPasswordView, signInButton;
    private TextView signUpButton;
    private ProgressBar progressBar;
    private PageBottomView pageBottomView;

    public UserLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserLoginFragment.
     */
    public static UserLoginFragment newInstance(String param1, String param2) {
        UserLoginFragment fragment = new UserLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Passing the values in the arguments Bundle, rather than through the constructor, lets
        // the framework restore them when it recreates the fragment with the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up every view from the inflated layout, so it must run before setupViews and before
     * any click; the hint texts are resolved through hostActivity.
     */
    private void bindViews(View rootView){
        usernameInput = rootView.findViewById(R.id.et_view_username);
        passwordInput = rootView.findViewById(R.id.et_view_password);
        forgotPasswordView = rootView.findViewById(R.id.text_forgot_password);
        signInButton = rootView.findViewById(R.id.btn_sign_in);
        progressBar = rootView.findViewById(R.id.progressBar);
        signUpButton = rootView.findViewById(R.id.btn_sign_up);

        FrameLayout adView = rootView.findViewById(R.id.ad_view);

        PageTopView pageTopView = rootView.findViewById(R.id.page_top_view);
        pageBottomView = rootView.findViewById(R.id.page_bottom_view);

        CommonUtils.setAntiAlias(forgotPasswordView);
        CommonUtils.setAntiAlias(signInButton);

        usernameInput.setLogoAndHint(-1, hostActivity.getString(R.string.str_email));
        passwordInput.setLogoAndHint(-1, hostActivity.getString(R.string.str_password));

        // This fragment is the one click listener for all three controls, and onClick tells them
        // apart by view id.
        signInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
    }

    private void setupViews(){
        passwordInput.editField.setTransformationMethod(new PasswordTransformationMethod());
        // Marks the profile button as the selected entry in the bottom bar.
        pageBottomView.setSelected(pageBottomView.profileButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_login, container, false);
        // bindViews fills the fields that setupViews then uses, so this order matters.
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, putting the error on that
     * field. It reads the live text of the views, not the username and password fields. Example: a
     * trimmed password "abcdefg" has 7 characters and fails the minimum check, while any length
     * from 8 to 32 passes.
     */
    private boolean validateInput(){
        if (usernameInput.editField.getText().toString().trim().length() <= 0){
            usernameInput.editField.setError(hostActivity.getString(R.string.login_enter_username));
            return false;
        }

        if (!usernameInput.editField.getText().toString().trim().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+")) {
            usernameInput.editField.setError(hostActivity.getString(R.string.login_enter_valid_email));
            return false;
        }

        if(passwordInput.editField.getText().toString().trim().length() < 8){
            passwordInput.editField.setError(hostActivity.getString(R.string.login_password_limit));
            return false;
        }

        if(passwordInput.editField.getText().toString().trim().length() > 32){
            passwordInput.editField.setError(hostActivity.getString(R.string.login_password_max_limit));
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a MainActivity; any other host makes it throw
        // ClassCastException.
        hostActivity = (MainActivity) getActivity();

        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onPause() {
        // The bottom bar is released here and refreshed in onResume, so the two calls pair up
        // across each pause and resume.
        pageBottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        pageBottomView.refreshPlayerState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sign_in:{
                if(validateInput()){
                    String url_login = "https://backend.example/api/auth/login";
                    Logger.log("login1234_login_url", url_login);

                    // Each tap that passes validation starts a new task, but every task shares the
                    // one loginCallback, so its error fields and the credential fields belong to
                    // whichever attempt ran onStart last.
                    new UrlLoadTask(hostActivity, 11111, url_login, null, loginCallback).execute();
                }

                break;
            }

            case R.id.btn_sign_up:{
                Intent intent = new Intent(hostActivity, MainActivity.class);
                // The target screen is chosen through the req_frag extra of a new MainActivity;
                // the host stays open here, unlike after a successful login.
                intent.putExtra("req_frag", 20);
                hostActivity.startActivity(intent);
                break;
            }

            case R.id.text_forgot_password:{
                Intent intent = new Intent(hostActivity, MainActivity.class);
                intent.putExtra("req_frag", 22);
                hostActivity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * One callback instance lives as long as the fragment; errorMessage and errorCode are reset in
     * onStart so that an earlier attempt's error cannot decide a later attempt's outcome.
     */
    private UrlLoadTask.Callback loginCallback = new UrlLoadTask.Callback() {
        String errorMessage = null, errorCode = null;
        @Override
        public void onStart() {
            errorMessage = null;
            errorCode = null;

            // With the button gone it cannot be tapped again while the request runs; onError and
            // the failure branch of onSuccess bring it back.
            signInButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Captured here because getRequestBody reads these fields rather than the views.
            username = usernameInput.editField.getText().toString().trim();
            password = passwordInput.editField.getText().toString().trim();

            Logger.log("login1234_username", String.valueOf(username));
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObj = new JSONObject(response);

                // A body that has both "error" and "data" still saves the user, because success is
                // decided later only by errorMessage. A malformed body is caught and sets
                // errorMessage to the unknown-error text.
                if(jObj.has("error")){
                    errorMessage = jObj.getString("error");
                }

                if(jObj.has("error_code")){
                    errorCode = jObj.getString("error_code");
                }

                if(jObj.has("data")){
                    User saveUser = new User();

                    JSONObject data = jObj.getJSONObject("data");

                    if(data.has("id")){
                        saveUser.setId(data.getString("id"));
                    }

                    if(data.has("username")){
                        saveUser.setUsername(data.getString("username"));
                    }

                    if(data.has("name")){
                        saveUser.setName(data.getString("name"));
                    }

                    if(data.has("email")){
                        saveUser.setEmail(data.getString("email"));
                    }

                    if(data.has("token")){
                        saveUser.setToken(data.getString("token"));
                    }

                    // The user is stored through the application component, and onSuccess reads it
                    // back with getUser in the unverified-account case.
                    MyApplication.getInstance().getComponent().saveUser(saveUser);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = hostActivity.getString(R.string.str_error_unknown);
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> params = new HashMap<>();
            // Asks the server for a JSON reply, which onResponse then parses.
            params.put("Accept", "application/json");

            return params;
        }

        @Override
        public void onError(String message) {
            // Restores the sign-in button and shows the message the task passed in; errorMessage
            // and errorCode play no part here.
            signInButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            signInButton.requestFocus();
            Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            Logger.log("login1234_jError_msg", String.valueOf(errorMessage));

            // A reply without an "error" key counts as success whatever else it holds, including
            // one with no "data" and therefore no saved user.
            if(errorMessage == null){
                Intent intent = new Intent(hostActivity, MainActivity.class);
                intent.putExtra("req_frag", 13);
                hostActivity.startActivity(intent);
                // Finishing the host removes the login screen from the back stack, so pressing
                // back does not return to it.
                hostActivity.finish();
            }else{
                signInButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                signInButton.requestFocus();

                // A toast appears only when the reply also carried an error_code; an errorMessage
                // alone, such as the unknown-error text from a malformed body, only restores the
                // button.
                if(errorCode != null) {
                    if (errorCode.equals("ACCOUNT_NOT_VERIFIED")) {
                        // The saved user may come from this very reply, since onResponse saves any
                        // "data" object even when "error" is also present.
                        User savedUser = MyApplication.getInstance().getComponent().getUser();
                        Logger.log("login1234_userModel", String.valueOf(savedUser));
                        if(savedUser != null) {
                            // Open the account confirmation page for the saved user
                            Intent intent = new Intent(hostActivity, MainActivity.class);
                            intent.putExtra("req_frag", 26);
                            intent.putExtra("media_id", savedUser.getId());
                            hostActivity.startActivity(intent);
                        }
                    }

                    // The toast is shown for every error code, including after the confirmation
                    // page has been started.
                    Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
                }
            }


        }

        @Override
        public RequestBody getRequestBody() {
            // Sends the trimmed values captured in onStart plus the configured channel id; the
            // username input, validated as an email address, goes under the "email" key.
            MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
            formBodyBuilder.setType(MultipartBody.FORM);
            formBodyBuilder.addFormDataPart("email", username);
            formBodyBuilder.addFormDataPart("password", password);
            formBodyBuilder.addFormDataPart("channel_id", ServerConfig.urlChannelId);
            return formBodyBuilder.build();
        }
    };
}
