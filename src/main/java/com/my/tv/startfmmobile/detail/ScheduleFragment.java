/*
 * Loads the channel's audio schedule and lists it through CatchupAdapter. loadSchedule starts a
 * UrlLoadTask with scheduleCallback. onResponse parses the reply's "data" array with
 * JsonParser.parseItems, and onSuccess passes the list to showList, which fills the RecyclerView
 * or shows the no-data message. A failed load shows the error text with a retry button that calls
 * loadSchedule again. A tap on a ScheduleItem sets the service's current title and starts
 * SongService with the item's id.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.CatchupAdapter;
import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.model.ScheduleItem;
import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.startfmmobile.utils.SpaceItemDecoration;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;

import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;

/**
 * The channel's schedule; a tap plays the item through SongService, as catch-up does.
 */
public class ScheduleFragment extends Fragment {

    private MainActivity activity;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private LinearLayout contentLayout;
    private PageBottomView pageBottomView;

    public static ScheduleFragment newInstance(String param1, String param2) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once; any host other than MainActivity throws ClassCastException.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        recyclerView = view.findViewById(R.id.recycler_main);
        progressBar = view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_view);
        contentLayout = view.findViewById(R.id.ll_parent);
        pageBottomView = view.findViewById(R.id.page_bottom_view);

        // Added in onCreateView, where a new RecyclerView is inflated each time, so decorations do
        // not pile up on one list.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));
        // No bottom button is passed as selected on this screen.
        pageBottomView.setSelected(null);
        loadSchedule();
        return view;
    }

    private void loadSchedule() {
        // No page or limit parameters are sent here, unlike the search request.
        String url = "https://admin.analytics-platform.example/analytics/index.php/nand?key=" + ServerConfig.urlKey
                + "&user_id=" + ServerConfig.urlUserId
                + "&app_id=" + ServerConfig.urlAppId
                + "&channel_id=" + ServerConfig.urlChannelId
                + "&scope=audio&action=get_schedule";
        Logger.log("home123_url_schedule", url);
        // Each call starts a new task; the retry button calls this method again.
        new UrlLoadTask(activity, 11011, url, progressBar, scheduleCallback).execute();
    }

    private UrlLoadTask.Callback scheduleCallback = new UrlLoadTask.Callback() {
        List<MediaItem> items;

        @Override
        public void onStart() {
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String json) {
            // Overwrites the list from any earlier load, so a retry shows only the newest reply.
            items = JsonParser.parseItems(json, "data");
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onError(String error) {
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(error);
            errorView.retryButton.setVisibility(View.VISIBLE);
            // Bound again on every error; a retry starts a fresh task rather than reusing the
            // failed one.
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSchedule();
                }
            });
        }

        @Override
        public void onSuccess() {
            showList(items);
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    private void showList(List<MediaItem> items) {
        // Null and empty lists both show the no-data message, with the retry button hidden.
        if (items != null && items.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(new CatchupAdapter(activity, items, true, new CatchupAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CatchupAdapter.ScheduleViewHolder holder, int position, MediaItem mediaItem) {
                    // Only ScheduleItem rows react; a tap on any other MediaItem type does
                    // nothing.
                    if (mediaItem instanceof ScheduleItem) {
                        ScheduleItem item = (ScheduleItem) mediaItem;
                        Intent intent = new Intent(activity, SongService.class);
                        // The static title is set before startService is called; the intent itself
                        // carries only the id.
                        SongService.currentSongTitle = item.getTitle();
                        intent.putExtra("song_id", item.getId());
                        activity.startService(intent);
                    }
                }
            }));
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Paired with refreshPlayerState in onResume.
        pageBottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageBottomView.refreshPlayerState();
    }
}
