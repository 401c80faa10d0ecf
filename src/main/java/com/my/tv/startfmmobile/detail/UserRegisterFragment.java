/*
 * Shows a registration form with name, email, password and confirmation fields, checks them
 * locally and posts them as a multipart form through UrlLoadTask with registerCallback. onStart
 * hides the button, shows the progress bar and copies the trimmed input into email, username and
 * password for getRequestBody. onResponse turns the JSON reply into errorMessage, saving a User
 * when the reply succeeds. onSuccess compares errorMessage with the text "null" to decide between
 * opening MainActivity for the saved user and restoring the form with a toast. hostActivity, set
 * in onCreate, must exist before the views are bound, since hints and messages are read through
 * it.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserRegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserRegisterFragment extends Fragment implements View.OnClickListener{
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * First fragment argument, read in onCreate and logged by setupViews; it stays null when the
     * fragment has no arguments.
     */
    private String startArg;

    /**
     * Set in onCreate; bindViews, validateInput and every callback read strings or start
     * activities through it.
     */
    private MainActivity hostActivity;

    /**
     * Trimmed form values captured by registerCallback.onStart and read by getRequestBody; email
     * starts as null, the others as empty strings.
     */
    private String email, username = "", password = "";

    private PageTopView topView;
    private PageBottomView bottomView;

    private EditTextWithImage usernameInput, emailInput, confirmPasswordInput, passwordInput;

    private TextView signInButton;
    private ProgressBar progressBar;

    public UserRegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserRegisterFragment.
     */
    public static UserRegisterFragment newInstance(String param1, String param2) {
        UserRegisterFragment fragment = new UserRegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onCreate has set hostActivity, because the hints are resolved through it;
     * only the submit button gets a click listener here.
     */
    private void bindViews(View rootView){
        usernameInput = rootView.findViewById(R.id.et_view_username);
        emailInput = rootView.findViewById(R.id.et_view_email);
        confirmPasswordInput = rootView.findViewById(R.id.et_view_confirm_password);
        passwordInput = rootView.findViewById(R.id.et_view_password);
        signInButton = rootView.findViewById(R.id.btn_sign_in);

        FrameLayout adView = rootView.findViewById(R.id.ad_view);
        progressBar = rootView.findViewById(R.id.progressBar);

        topView = rootView.findViewById(R.id.page_top_view);
        bottomView = rootView.findViewById(R.id.page_bottom_view);

        CommonUtils.setAntiAlias(signInButton);

        usernameInput.setLogoAndHint(-1, hostActivity.getString(R.string.str_username));
        emailInput.setLogoAndHint(-1, hostActivity.getString(R.string.str_email));
        passwordInput.setLogoAndHint(-1, hostActivity.getString(R.string.str_password));
        confirmPasswordInput.setLogoAndHint(-1, hostActivity.getString(R.string.str_confirm_password));

        signInButton.setOnClickListener(this);
    }

    private void setupViews(){
        Logger.log("media223_", String.valueOf(startArg));

        // Both password fields mask their characters.
        passwordInput.editField.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordInput.editField.setTransformationMethod(new PasswordTransformationMethod());
        bottomView.setSelected(bottomView.profileButton);
        // The top bar is initialized only after bindViews has found it.
        topView.initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_register, container, false);
        // bindViews fills the fields that setupViews uses, so it must come first.
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    /**
     * Stops at the first failing check, in this order: name, password length, email presence and
     * format, confirmation length, then equality. Each failure marks its field, except a mismatch,
     * which is shown as a toast instead.
     */
    private boolean validateInput(){
        if(usernameInput.editField.getText().toString().trim().length() <= 0){
            usernameInput.editField.setError(hostActivity.getString(R.string.login_enter_username));
            return false;
        }

        // The trimmed length must be 8 to 32: a 7-character password fails here, and a
        // 33-character one fails the next check.
        if(passwordInput.editField.getText().toString().trim().length() < 8){
            passwordInput.editField.setError(hostActivity.getString(R.string.login_password_limit));
            return false;
        }

        if(passwordInput.editField.getText().toString().trim().length() > 32){
            passwordInput.editField.setError(hostActivity.getString(R.string.login_password_max_limit));
            return false;
        }

        if(emailInput.editField.getText().toString().trim().length() <= 0){
            emailInput.editField.setError(hostActivity.getString(R.string.login_enter_email));
            return false;
        }

        if (!emailInput.editField.getText().toString().trim().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+")) {
            emailInput.editField.setError(hostActivity.getString(R.string.login_enter_valid_email));
            return false;
        }

        if(confirmPasswordInput.editField.getText().toString().trim().length() < 8){
            confirmPasswordInput.editField.setError(hostActivity.getString(R.string.login_password_limit));
            return false;
        }

        if(confirmPasswordInput.editField.getText().toString().trim().length() > 32){
            confirmPasswordInput.editField.setError(hostActivity.getString(R.string.login_password_max_limit));
            return false;
        }

        // Both sides are trimmed before comparing, so "secret123 " and "secret123" count as equal.
        // This match is what lets getRequestBody send one password value for both password fields.
        if(!confirmPasswordInput.editField.getText().toString().trim().equals(passwordInput.editField.getText().toString().trim())){
            Toast.makeText(hostActivity, hostActivity.getString(R.string.str_confirm_password_same), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a MainActivity; any other host throws ClassCastException.
        hostActivity = (MainActivity) getActivity();

        if (getArguments() != null) {
            // Kept only for logging in setupViews, which runs later in onCreateView.
            startArg = getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public void onPause() {
        // Released before the base pause and refreshed again in onResume, so the two calls pair
        // up.
        bottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        bottomView.refreshPlayerState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sign_in:{
                if(validateInput()){
                    String registerUrl = "https://backend.example/api/auth/register";
                    Logger.log("login1234_register_url", registerUrl);

                    // Every valid submit starts a new task that shares registerCallback, so the
                    // form fields and errorMessage reflect whichever attempt ran onStart last.
                    new UrlLoadTask(hostActivity, 11111, registerUrl, null, registerCallback).execute();
                }

                break;
            }

            case R.id.text_forgot_password:{
                // The intent is built but never started
                new Intent(hostActivity, MainActivity.class).putExtra("req_frag", 22);
                break;
            }
        }

    }

    /**
     * A single callback instance is reused by every submit; errorMessage is reset in onStart and
     * again at the top of onResponse.
     */
    private UrlLoadTask.Callback registerCallback = new UrlLoadTask.Callback() {
        // "null" as text marks that no error was reported
        String errorMessage = "null";
        @Override
        public void onStart() {
            errorMessage = "null";

            // With the button gone it cannot be tapped during the request; onError and the failure
            // branch of onSuccess show it again.
            signInButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Captured here because getRequestBody reads these fields, not the views.
            email = emailInput.editField.getText().toString().trim();
            username = usernameInput.editField.getText().toString().trim();
            password = passwordInput.editField.getText().toString().trim();

            Logger.log("login1234_email", String.valueOf(email));
            Logger.log("login1234_username", String.valueOf(username));
        }

        @Override
        public void onResponse(String response) {
            // Defaulting to the unknown-error text here means the catch block needs no assignment
            // of its own.
            errorMessage = hostActivity.getString(R.string.str_error_unknown);
            try {
                JSONObject jObj = new JSONObject(response);

                // When "errors" is present, only the first entry of an "email" array becomes the
                // message. Other error keys, a reply that saves no user and a malformed body leave
                // the unknown-error text.
                if(jObj.has("errors")){
                    JSONObject errors = jObj.getJSONObject("errors");

                    if(errors.has("email") && errors.get("email") instanceof JSONArray){
                        JSONArray msg = errors.getJSONArray("email");

                        if(msg.length() > 0){
                            // Example: {"errors":{"email":["already taken"]}} makes errorMessage
                            // "already taken".
                            errorMessage = (String)msg.get(0);
                        }
                    }
                }else{
                    // Only the presence of "success" is checked, not its value; a reply carrying
                    // "success" and "data" saves the user and clears the error.
                    if(jObj.has("success")){
                        if(jObj.has("data")) {
                            User saveUser = new User();

                            JSONObject data = jObj.getJSONObject("data");

                            if (data.has("id")) {
                                saveUser.setId(data.getString("id"));
                            }

                            if (data.has("username")) {
                                saveUser.setUsername(data.getString("username"));
                            }

                            if (data.has("name")) {
                                saveUser.setName(data.getString("name"));
                            }

                            if (data.has("email")) {
                                saveUser.setEmail(data.getString("email"));
                            }

                            if (data.has("token")) {
                                saveUser.setToken(data.getString("token"));
                            }

                            MyApplication.getInstance().getComponent().saveUser(saveUser);
                            // The error is cleared only after the user is saved, so the success
                            // path in onSuccess reads back the user stored here.
                            errorMessage = "null";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> params = new HashMap<>();
            // Asks for a JSON reply, which onResponse parses.
            params.put("Accept", "application/json");

            return params;
        }

        @Override
        public void onError(String message) {
            // Restores the submit button and shows the task's message; errorMessage plays no part
            // here.
            signInButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            Logger.log("login1234_jError_msg", String.valueOf(errorMessage));

            if(errorMessage.equals("null")){
                User savedUser = MyApplication.getInstance().getComponent().getUser();
                if(savedUser != null) {
                    // Opens the next page for the saved user, passing its id as media_id, and
                    // finishes the host so that back does not return to the form.
                    Intent intent = new Intent(hostActivity, MainActivity.class);
                    intent.putExtra("req_frag", 26);
                    intent.putExtra("media_id", savedUser.getId());
                    hostActivity.startActivity(intent);
                    hostActivity.finish();
                }
            }else{
                signInButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                signInButton.requestFocus();
                // Shows either the first email error from the server or the unknown-error text.
                Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public RequestBody getRequestBody() {
            // The name input goes under "name". The password is sent twice, as password and
            // password_confirmation, because validateInput has already required the confirmation
            // to match it after trimming.
            MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
            formBodyBuilder.setType(MultipartBody.FORM);
            formBodyBuilder.addFormDataPart("email", email);
            formBodyBuilder.addFormDataPart("name", username);
            formBodyBuilder.addFormDataPart("password", password);
            formBodyBuilder.addFormDataPart("password_confirmation", password);
            formBodyBuilder.addFormDataPart("channel_id", ServerConfig.urlChannelId);
            return formBodyBuilder.build();
        }
    };
}
