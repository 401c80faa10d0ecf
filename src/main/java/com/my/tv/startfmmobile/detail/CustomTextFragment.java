/*
 * Shows either the terms text or the privacy text, chosen by the first argument, after fetching
 * both from the channel's info endpoint. loadContent starts a UrlLoadTask each time the view is
 * created. contentListener keeps the two texts in its own fields from onResponse until onSuccess,
 * which renders the matching one as HTML. onPause cancels a load that is still running, and
 * onResume starts a new one only when the last load was cancelled.
 */
package com.my.tv.startfmmobile.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.RequestBody;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTextFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private MainActivity activity;

    private TextView contentText;
    private LinearLayout parentLayout;

    private ProgressBar progressBar;
    private PageBottomView bottomView;

    private AsyncTask<Void, Void, Integer> loadTask;

    /**
     * Set from the first argument. onSuccess compares it to the two menu labels, so it must equal
     * one of them for any text to show, and a null value makes that comparison throw.
     */
    private String contentType;
    private PageTopView topView;

    public CustomTextFragment() {
    }


    /**
     * param1 becomes contentType, so it should be one of the menu labels for terms or privacy.
     */
    public static CustomTextFragment newInstance(String param1, String param2) {
        CustomTextFragment fragment = new CustomTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            contentType = getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onPause() {
        // Cancels only a load that is still RUNNING, before the parent call. onResume starts it
        // again.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bottomView.refreshPlayerState();
        // A load that finished or failed is not repeated on resume; only a cancelled one is.
        if (loadTask != null && loadTask.isCancelled()) {
            loadContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_text, container, false);
        bindViews(view);

        loadContent();

        return view;
    }

    private void bindViews(View v) {
        parentLayout = v.findViewById(R.id.ll_parent);
        contentText = v.findViewById(R.id.text_info);
        TextView textView = v.findViewById(R.id.text_label);
        progressBar = v.findViewById(R.id.progressBar);
        topView = v.findViewById(R.id.page_top_view);
        bottomView = v.findViewById(R.id.page_bottom_view);
    }

    private void loadContent() {
        // Every load, including one restarted from onResume, also marks the live button and
        // initializes the top bar again.
        bottomView.setSelected(bottomView.liveButton);
        topView.initialize();

        String infoUrl = "https://radio.example/"+activity.getString(R.string.channel_alias) +"/getInfo";
        Logger.log("home123_url_info", String.valueOf(infoUrl));

        // Stored so onPause and onResume can check its status.
        loadTask = new UrlLoadTask(activity, 11011, infoUrl,
                null, contentListener).execute();
    }

    private UrlLoadTask.Callback contentListener = new UrlLoadTask.Callback() {

        // Both texts start empty, so a reply without a key leaves that page blank. A reply that
        // is not JSON shows the unknown-error text instead.
        String termsText = "", privacyText = "";

        @Override
        public void onStart() {
            // The content is hidden while loading. onSuccess shows it again, but onError leaves it
            // hidden and shows only the toast.
            progressBar.setVisibility(View.VISIBLE);
            parentLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                // The callback object outlives each load, so if a reload's reply lacks a key, the
                // text from the earlier reply stays.
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    if (data.has("about_text")) {
                        data.getString("about_text");
                    }
                    if (data.has("terms_text")) {
                        termsText = data.getString("terms_text");
                    }
                    if (data.has("privacy_text")) {
                        privacyText = data.getString("privacy_text");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                termsText = privacyText = activity.getString(R.string.str_error_unknown);
            }
        }

        @Override
        public void onError(String message) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);

            // The labels are read from resources at this point, so they match as long as
            // contentType came from the same strings. With no match, the text view keeps its
            // previous content.
            if (contentType.equals(activity.getString(R.string.menu_terms_condition))) {
                contentText.setText(Html.fromHtml(termsText));
            } else if (contentType.equals(activity.getString(R.string.menu_privacy_policy))) {
                contentText.setText(Html.fromHtml(privacyText));
            }
        }

        // The request carries no body and no extra headers.
        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };
}
