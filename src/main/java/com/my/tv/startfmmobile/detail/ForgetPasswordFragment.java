/*
 * Runs the forgotten-password request. A tap on the send button starts a UrlLoadTask, and its
 * callback hides the button, captures the typed email, posts it as a multipart form field and
 * parses the reply. When the reply holds a token, the hosting activity is replaced by a new
 * MainActivity that carries it. When the reply holds an error or no token, the button comes back
 * with a toast. The callback's email, token and errorMessage fields are shared across its methods,
 * so onStart must run before getRequestBody, and onResponse before onSuccess.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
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
 * Forgotten password: posts the email and opens the reset form (req_frag 23) with the token the
 * server sends back, since the reset form accepts only a code equal to that token.
 */
public class ForgetPasswordFragment extends Fragment {

    private MainActivity activity;
    private EditTextWithImage emailInput;
    private TextView sendButton;
    private ProgressBar progressBar;
    private PageTopView pageTopView;
    private PageBottomView pageBottomView;

    public static ForgetPasswordFragment newInstance(String param1, String param2) {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once here and used by every later step; hosting this fragment in any other activity
        // throws ClassCastException.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        // Must come before the two calls below, which use fields that bindViews assigns.
        bindViews(view);
        pageTopView.initialize();
        pageBottomView.setSelected(pageBottomView.profileButton);
        return view;
    }

    private void bindViews(View view) {
        emailInput = view.findViewById(R.id.et_view_email);
        sendButton = view.findViewById(R.id.btn_send);
        progressBar = view.findViewById(R.id.progressBar);
        pageTopView = view.findViewById(R.id.page_top_view);
        pageBottomView = view.findViewById(R.id.page_bottom_view);

        emailInput.setLogoAndHint(-1, activity.getString(R.string.str_email));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is not part of this query; it travels in the form body that
                // getRequestBody builds.
                String url = "https://admin.platform.example/analytics/index.php/plus/forgot_password?key="
                        + ServerConfig.urlKey + "&user_id=" + ServerConfig.urlUserId;
                Logger.log("reset1112_forgot_password", url);
                new UrlLoadTask(activity, 11111, url, progressBar, forgotCallback).execute();
            }
        });
    }

    private UrlLoadTask.Callback forgotCallback = new UrlLoadTask.Callback() {
        // Filled in onStart when sending begins, not when the views are bound, so the request
        // carries what the field holds at that moment.
        String email = "";
        String token = null;
        String errorMessage = null;

        @Override
        public void onStart() {
            // Hidden while the request runs so a second tap cannot start another one; onError and
            // the no-token branch of onSuccess show it again.
            sendButton.setVisibility(View.GONE);
            email = emailInput.editField.getText().toString().trim();
            // Cleared on each start so a token or error from an earlier attempt cannot carry into
            // this one.
            token = null;
            errorMessage = null;
        }

        @Override
        public void onResponse(String json) {
            try {
                JSONObject object = new JSONObject(json);
                // An error key wins even when a token is also present, which leaves token null.
                // Malformed JSON is only logged, so both stay null and onSuccess shows the
                // unknown-error string.
                if (object.has("error")) {
                    errorMessage = object.getString("error");
                } else if (object.has("token")) {
                    token = object.getString("token");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            return headers;
        }

        @Override
        public void onError(String error) {
            sendButton.setVisibility(View.VISIBLE);
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            if (token != null) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("req_frag", 23);
                intent.putExtra("media_id", token);
                activity.startActivity(intent);
                // Finishing takes this screen off the back stack, so pressing back on the reset
                // form does not come back here.
                activity.finish();
            } else {
                sendButton.setVisibility(View.VISIBLE);
                Toast.makeText(activity, errorMessage != null ? errorMessage
                        : activity.getString(R.string.str_error_unknown), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public RequestBody getRequestBody() {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("email", email);
            return builder.build();
        }
    };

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
}
