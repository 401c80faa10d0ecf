/*
 * Lets the user set a new password by entering a reset key and the new password. The key is
 * accepted only if, after trimming, it equals the token passed as the first argument, and the
 * password must be at least 8 characters. A valid click starts a UrlLoadTask driven by
 * resetCallback. That callback hides the button while the request runs, sends the inputs it
 * captured as a multipart form, and reads the reply into its own errorMessage field. onSuccess
 * uses that field to either relaunch MainActivity or show the button again with an error toast.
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
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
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

public class ResetPasswordFragment extends Fragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Reset token from the first argument. It stays null when the fragment has no arguments, and
     * then validateInputs never accepts a key, because equals(null) is false.
     */
    private String mParam1;

    /**
     * Set in onCreate by casting the host, so a host that is not a MainActivity throws
     * ClassCastException there. Strings, toasts and navigation all go through it.
     */
    private MainActivity mActivity;

    private EditTextWithImage resetKeyInput, newPasswordInput;
    private TextView resetButton, pageNameView;
    private ProgressBar progressBar;
    private PageBottomView pageBottomView;


    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ResetPasswordFragment.
     */
    public static ResetPasswordFragment newInstance(String param1, String param2) {
        // Keeping the values in the arguments Bundle lets them survive fragment recreation, where
        // plain fields would be lost; onCreate reads them back.
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before setupViews and before any click or callback, since those use the fields
     * assigned here.
     */
    private void bindViews(View view) {
        resetKeyInput = view.findViewById(R.id.et_view_reset_key);
        newPasswordInput = view.findViewById(R.id.et_view_new_pass);
        resetButton = view.findViewById(R.id.btn_reset);
        progressBar = view.findViewById(R.id.progressBar);
        pageNameView = view.findViewById(R.id.page_name);
        FrameLayout adView = view.findViewById(R.id.ad_view);
        PageTopView pageTopView = view.findViewById(R.id.page_top_view);

        pageBottomView = view.findViewById(R.id.page_bottom_view);

        CommonUtils.setAntiAlias(resetButton);
        CommonUtils.setAntiAlias(pageNameView);

        // Both fields get their hint text from string resources.
        resetKeyInput.setLogoAndHint(-1, mActivity.getString(R.string.user_verification_code));
        newPasswordInput.setLogoAndHint(-1, mActivity.getString(R.string.user_new_password));

        resetButton.setOnClickListener(this);
    }

    private void setupViews() {
        setupPasswordMask();
    }

    /**
     * Besides masking the new password, this marks the profile button as selected in the bottom
     * bar.
     */
    private void setupPasswordMask() {
        newPasswordInput.editField.setTransformationMethod(new PasswordTransformationMethod());

        pageBottomView.setSelected(pageBottomView.profileButton);
    }

    /**
     * Called from onStart so the button cannot start a second request while one is in flight;
     * onError and a failed onSuccess turn it back on.
     */
    private void disableResetButton() {
        resetButton.setEnabled(false);
    }

    private void enableResetButton() {
        resetButton.setEnabled(true);
    }

    /**
     * Checks run in order and the first failure returns, so one click shows at most one field
     * error. For example, key " ab12 " trims to "ab12" and passes if mParam1 is "ab12"; password
     * "secret1" (7 characters) is then rejected and "secret12" (8 characters) accepted.
     */
    private boolean validateInputs() {
        String reset_password_key = resetKeyInput.editField.getText().toString().trim();
        // A blank key and a wrong key set the same error text on the key field.
        if (!(reset_password_key.length() > 0)) {
            resetKeyInput.editField.setError(mActivity.getString(R.string.login_enter_validation_token));
            return false;
        } else {

            // the entered key must match the token this fragment was opened with
            if (resetKeyInput.editField.getText().toString().trim().equals(mParam1)) {

                String newPassword = newPasswordInput.editField.getText().toString().trim();
                // Length is counted after trimming, so leading or trailing spaces do not count
                // toward the 8.
                if (!(newPassword.length() >= 8)) {
                    newPasswordInput.editField.setError(mActivity.getString(R.string.login_password_limit));
                    return false;

                }


                return true;
            } else {
                Logger.log("reset1112_jReset_token1111", "ifff");
                resetKeyInput.editField.setError(mActivity.getString(R.string.login_enter_validation_token));
                return false;
            }



        }

    }
    /*==============================================================================================
    ========================================Override Methods========================================
    ==============================================================================================*/

    @Override
    public void onClick(View v) {
        // Only the reset button is registered with this listener, in bindViews.
        switch (v.getId()) {
            case R.id.btn_reset:

                // No request starts unless validation passes. Passing validation means mParam1
                // equalled a non-empty key.
                if(validateInputs()){

                    if(mParam1!=null)
                    {
                        // The query string carries the key and user id from ServerConfig; the
                        // password and token travel in the request body built by resetCallback.
                        String resetUrl = "https://admin.platform.example/analytics/index.php/plus/change_password?key="
                                + ServerConfig.urlKey + "&user_id=" + ServerConfig.urlUserId;

                        Logger.log("reset1112_forgot_password", String.valueOf(resetUrl));
                        // All progress, parsing and navigation for this request happen in
                        // resetCallback.
                        new UrlLoadTask(mActivity, 11111, resetUrl, null, resetCallback).execute();
                    }
                    break;
                }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();

        // Arguments are absent when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // bindViews must come first, because setupViews dereferences newPasswordInput and
        // pageBottomView.
        bindViews(view);
        setupViews();

        return view;
    }


    @Override
    public void onPause() {
        // Paired with refreshPlayerState in onResume, so the bottom bar is refreshed every time
        // the fragment comes back to the foreground.
        pageBottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageBottomView.refreshPlayerState();
    }

    /*=================================================================================
    ====================================== Callbacks ==================================
    =================================================================================*/

    private UrlLoadTask.Callback resetCallback = new UrlLoadTask.Callback() {

        // One callback instance serves every click, so these fields are overwritten per request.
        // errorMessage is the hand-off from onResponse to onSuccess, where null means success;
        // token and password are captured in onStart and read by getRequestBody.
        String errorMessage = null;
        String token = null;
        String password = "";

        @Override
        public void onStart() {
            resetButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
            disableResetButton();

            // Trimmed the same way as in validateInputs, so the sent values match what was
            // checked.
            password = newPasswordInput.editField.getText().toString().trim();

            token = resetKeyInput.editField.getText().toString().trim();
        }

        @Override
        public RequestBody getRequestBody() {
            // A form with two parts, "password" and "token", built from the values captured in
            // onStart.
            MultipartBody.Builder body = new MultipartBody.Builder();
            body.setType(MultipartBody.FORM);
            body.addFormDataPart("password", password);
            body.addFormDataPart("token", token);


            return body.build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");

            return headers;
        }

        @Override
        public void onResponse(String response) {
            Logger.log("reset1112_sss", String.valueOf(response));
            try {
                JSONArray ReaderJson = null;

                // An error reply is an object naming the error, e.g. {"error":"TOKEN_NOT_MATCH"}.
                if (response.trim().startsWith("{")) {
                    // If the object has no "error" key, the localized unknown-error text is used
                    // instead; for example {} yields that text.
                    errorMessage = new JSONObject(response).optString("error", mActivity.getString(R.string.str_error_unknown));
                    return;
                }
                // Any non-empty array counts as success, and an empty array or a reply that is
                // neither as an unknown error.
                ReaderJson = new JSONArray(response);
                // For example, [{"id":1}] gives null (success), while [] gives the unknown-error
                // text.
                if(ReaderJson.length()>0)
                {
                    errorMessage = null;
                }
                else{
                    errorMessage = mActivity.getString(R.string.str_error_unknown);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // This also catches a reply that starts with neither "{" nor "[", since new
                // JSONArray rejects it.
                errorMessage = mActivity.getString(R.string.str_error_unknown);
            }
        }

        @Override
        public void onError(String error) {
            // Restores the same state a failed onSuccess does, then shows the transport error text
            // unchanged.
            resetButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            resetButton.requestFocus();
            enableResetButton();
            Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            String message;
            // On success MainActivity is relaunched with extra req_frag 19 and the current
            // activity is finished. The toast still uses that activity's context.
            if (errorMessage == null) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("req_frag", 19);
                mActivity.startActivity(intent);
                mActivity.finish();
                message = mActivity.getString(R.string.login_password_changed_successfully);
            } else {
                resetButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                resetButton.requestFocus();
                enableResetButton();


                // Only this code is mapped to localized text. Any other server error string, or
                // the unknown-error text, is shown as is.
                if (errorMessage.equals("TOKEN_NOT_MATCH")){
                    message=mActivity.getString(R.string.login_wrong_verification_code);
                } else {
                    message = errorMessage;
                }

            }
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }
    };
}
