/*
 * Shows an account-verification screen for the user id passed as the first argument. Each time the
 * view is created, the saved user is replaced with a new, empty User. The sign-in button
 * relaunches MainActivity without contacting the server. The resend button posts the user id and
 * channel id through a UrlLoadTask driven by resendCallback. The reply, a JSON object with an
 * "error" or "success" key, decides whether MainActivity is relaunched or an error toast is shown.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerificationFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the first argument in onCreate; when it is null or empty, resend clicks do
     * nothing.
     */
    private String userId;

    /**
     * Host activity cast in onCreate; it supplies strings, toasts and navigation for both buttons
     * and the callback.
     */
    private MainActivity mActivity;

    private TextView signInButton, infoText, resendButton;
    private ProgressBar progressBar;

    private PageBottomView pageBottomView;

    public UserVerificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserVerificationFragment.
     */

    public static UserVerificationFragment newInstance(String param1, String param2) {
        UserVerificationFragment fragment = new UserVerificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before setupViews and before any click, since the listeners and callback use these
     * fields.
     */
    private void bindViews(View view) {
        infoText = view.findViewById(R.id.text_info);
        signInButton = view.findViewById(R.id.btn_sign_in);
        progressBar = view.findViewById(R.id.progressBar);
        resendButton = view.findViewById(R.id.btn_resend);
        FrameLayout adView = view.findViewById(R.id.ad_view);
        PageTopView pageTopView = view.findViewById(R.id.page_top_view);

        pageBottomView = view.findViewById(R.id.page_bottom_view);

        CommonUtils.setAntiAlias(infoText);
        CommonUtils.setAntiAlias(signInButton);
        CommonUtils.setAntiAlias(resendButton);

        signInButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
    }

    /**
     * Runs on every onCreateView, so coming back to this screen also overwrites the saved user.
     */
    private void setupViews() {
        // clear the stored user
        MyApplication.getInstance().getComponent().saveUser(new User());

        pageBottomView.setSelected(pageBottomView.profileButton);
    }

    /*==============================================================================================
    ========================================Override Methods========================================
    ==============================================================================================*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();

        // Arguments are absent when the fragment is built with the empty constructor; userId then
        // stays null and resend is ignored.
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_verification, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons are registered with this listener in bindViews.
        switch (v.getId()) {
            case R.id.btn_resend:

                // A null or empty id gives no feedback; the click is simply ignored.
                if (!TextUtils.isEmpty(userId)) {

                    // Fixed endpoint with no query string; the id is sent in the form body
                    // instead.
                    String resendUrl = "https://api.radio.example/api/auth/send_verification_code";
                    Logger.log("login1234_login_url", String.valueOf(resendUrl));

                    new UrlLoadTask(mActivity, 11111, resendUrl, null, resendCallback).execute();

                }
                break;

            case R.id.btn_sign_in:
                // Relaunches MainActivity with extra req_frag 19 and finishes the current
                // activity, without any request.
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("req_frag", 19);
                mActivity.startActivity(intent);
                mActivity.finish();
                break;
        }
    }



    @Override
    public void onPause() {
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

    private UrlLoadTask.Callback resendCallback = new UrlLoadTask.Callback() {

        // Hand-off from onResponse to onSuccess, where null means success. The instance is shared
        // by all resend clicks, and a reply object with neither "error" nor "success" leaves this
        // value as it was.
        String errorMessage = null;

        @Override
        public void onStart() {
            // INVISIBLE keeps the button's space in the layout while the progress bar is shown.
            resendButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            Logger.log("login1234_idd", String.valueOf(userId));

        }

        @Override
        public RequestBody getRequestBody() {
            MultipartBody.Builder body = new MultipartBody.Builder();
            body.setType(MultipartBody.FORM);
            // Form parts are the user id and the channel id from ServerConfig.
            body.addFormDataPart("id", userId);
            body.addFormDataPart("channel_id", ServerConfig.urlChannelId);
            body.addFormDataPart("channel_id", ServerConfig.urlChannelId);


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
            Logger.log("login1234_ssss", String.valueOf(response));
            try {
                JSONObject ReaderJson = null;
                // A body that parses as an object is checked for "error" first. For example,
                // {"error":"Invalid"} sets errorMessage to "Invalid", and {"success":true} clears
                // it.
                ReaderJson = new JSONObject(response);

                if (ReaderJson.has("error")) {
                    errorMessage = ReaderJson.getString("error");
                }

                else if (ReaderJson.has("success")) {
                    errorMessage = null;
                }

            } catch (JSONException e) {
                // A body that is not a JSON object is shown as an unknown error.
                e.printStackTrace();
                errorMessage = mActivity.getString(R.string.str_error_unknown);
            }

        }

        @Override
        public void onError(String error) {
            // Restores the resend button and hides progress, then shows the transport error text
            // unchanged.
            resendButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            resendButton.requestFocus();
            Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            String message;
            // On success the activity is replaced, so the resend button is left hidden. On failure
            // it is shown again and the error text is displayed.
            if (errorMessage == null) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("req_frag", 19);
                mActivity.startActivity(intent);
                mActivity.finish();
                message = mActivity.getString(R.string.str_new_verification_code_sent);
            } else {
                resendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                resendButton.requestFocus();
                // Server error text, or the unknown-error text from onResponse, is shown without
                // mapping.
                message = errorMessage;

            }
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }
    };
}
