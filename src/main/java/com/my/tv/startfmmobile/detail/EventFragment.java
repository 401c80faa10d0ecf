/*
 * Fetches the channel's events list and shows it in a vertical list. Each view creation runs
 * initBottomBar, which shows the spinner and starts a UrlLoadTask. eventListener parses the reply
 * into the events field in onResponse and hands that field to showEvents in onSuccess. No task
 * handle is kept, so a load is never cancelled on pause; onPause only releases the bottom bar.
 */
package com.my.tv.startfmmobile.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.EventAdapter;
import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.utils.SpaceItemDecoration;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;

public class EventFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView recyclerView;
    private PageBottomView bottomView;
    private ProgressBar progressBar;

    private MainActivity activity;
    private LinearLayout parentLayout;

    public EventFragment() {
    }

    public static EventFragment newInstance(String param1, String param2) {
        EventFragment fragment = new EventFragment();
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
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onPause() {
        // The bottom bar is released on every pause, and onResume refreshes its player state
        // again.
        bottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bottomView.refreshPlayerState();
        bottomView.setSelected(bottomView.eventButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        bindViews(view);
        // bindViews must run first, because initBottomBar and loadEvents use bottomView and
        // progressBar.
        initBottomBar();
        return view;
    }

    private void bindViews(View v) {
        progressBar = v.findViewById(R.id.progressBar);
        recyclerView = v.findViewById(R.id.recycler_main);
        PageTopView topView = v.findViewById(R.id.page_top_view);
        bottomView = v.findViewById(R.id.page_bottom_view);
        parentLayout = v.findViewById(R.id.ll_parent);
    }

    private void initBottomBar() {
        bottomView.setSelected(bottomView.eventButton);

        loadEvents();
    }

    private void showEvents(final List<MediaItem> events) {
        progressBar.setVisibility(View.GONE);
        // With a null or empty list, the spinner is hidden but parentLayout and the adapter are
        // left as they were, so nothing new appears.
        if (events != null && events.size() > 0) {
            parentLayout.setVisibility(View.VISIBLE);
            EventAdapter adapter = new EventAdapter(activity, events, true,
                    new EventAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(EventAdapter.EventViewHolder viewHolder, int position,
                                                MediaItem event) {

                        }
                    });

            // The layout manager, spacing and adapter are set each time a list arrives.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Written by onResponse and read by onSuccess, so it carries the parsed reply between the two
     * callbacks.
     */
    private List<MediaItem> events;
    private void loadEvents() {
        Logger.log("home123_url_getHomeData","getHomeData");
        progressBar.setVisibility(View.VISIBLE);
        // Asks for page 1 with limit 1000 and all=yes, so one request covers up to 1000 events.
        // The key, user, channel and app ids come from ServerConfig.
        final String urlEvent = "https://admin.cms.example/analytics/index.php/nand?" +
                "key=" + ServerConfig.urlKey + "&user_id=" + ServerConfig.urlUserId + "&scope=mango_cms" +
                "&action=events" + "&page=1" + "&limit=1000" + "&all=yes" +
                "&channel_id=" + ServerConfig.urlChannelId +
                "&app_id=" + ServerConfig.urlAppId;
        Logger.log("home123_url_featured123",urlEvent);
        new UrlLoadTask(activity, 11011, urlEvent, null, eventListener).execute();
    }

    private UrlLoadTask.Callback eventListener = new UrlLoadTask.Callback() {
        // Left empty because loadEvents has already shown the spinner.
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(String response) {
            events = JsonParser.parseMediaItems(response);
        }

        @Override
        public void onError(String message) {
            // Only the spinner is hidden; the list stays as it was and the message is shown as a
            // toast.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            showEvents(events);
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };
}
