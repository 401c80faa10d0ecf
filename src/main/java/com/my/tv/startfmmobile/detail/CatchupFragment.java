/*
 * Shows the catch-up list for one of three days. loadCatchup starts a UrlLoadTask when the view is
 * created and again on retry. The shared callback parses the response into dataByDay under the
 * keys today_catch, yesterday and b4yesterday, and onSuccess then shows today's items. Tapping the
 * day bar opens a popup of three localized labels; picking one sets the bar text and redraws the
 * list from dataByDay without another request. Tapping a ScheduleItem entry starts SongService
 * with its id.
 */
package com.my.tv.startfmmobile.detail;

import ae.admedia.starfm.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Maps;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.CatchupAdapter;
import com.my.tv.startfmmobile.adapter.PopupListAdapter;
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
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CatchupFragment extends Fragment {

    private MainActivity activity;
    private PageBottomView pageBottomView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RelativeLayout daysLayout;
    private LinearLayout contentLayout;
    private ErrorView errorView;
    private PopupWindow dayPopup;
    private TextView dayText;

    /**
     * Null until the first response is parsed; the day popup reads it by the same three keys that
     * onResponse writes.
     */
    private HashMap<String, List<MediaItem>> dataByDay;

    public CatchupFragment() {
        super();
    }

    public static CatchupFragment newInstance(String param1, String param2) {
        CatchupFragment fragment = new CatchupFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onResponse runs on the task's background thread and only stores parsed lists, while onStart,
     * onError and onSuccess run on the main thread and touch the views. The day lists are held in
     * fields so onSuccess can show today's list after onResponse has filled them.
     */
    private UrlLoadTask.Callback callback = new UrlLoadTask.Callback() {
        List<MediaItem> todayItems;
        List<MediaItem> yesterdayItems;
        List<MediaItem> beforeYesterdayItems;

        @Override
        public void onStart() {
            // INVISIBLE keeps the content's space in the layout while the spinner shows; showList
            // makes it visible again.
            contentLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String json) {
            // Each response builds a new map, so days from two responses are never mixed after a
            // retry.
            dataByDay = Maps.newHashMap();
            todayItems = JsonParser.parseItems(json, "today_catch");
            yesterdayItems = JsonParser.parseItems(json, "yesterday");
            beforeYesterdayItems = JsonParser.parseItems(json, "b4yesterday");
            dataByDay.put("today_catch", todayItems);
            dataByDay.put("yesterday", yesterdayItems);
            dataByDay.put("b4yesterday", beforeYesterdayItems);
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onError(String error) {
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(error);
            errorView.retryButton.setVisibility(View.VISIBLE);
            // Retry reruns loadCatchup with the same callback, which starts again at onStart and
            // hides this error view.
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCatchup();
                }
            });
        }

        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.GONE);

            Logger.log("list123_onSuccess", "onSuccess");
            Logger.log("list123_today_list", String.valueOf(todayItems.size()));
            Logger.log("list123_yesterday_list", String.valueOf(yesterdayItems.size()));
            Logger.log("list123_before_yesterday_list", String.valueOf(beforeYesterdayItems.size()));
            // After every load the list shows today's items; the day bar text is not changed here.
            showList(todayItems);
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    /**
     * Only one popup is open at a time because any earlier one is dismissed first. The new popup
     * is focusable, as wide as the anchor and as tall as its content, and lists the given labels
     * through a PopupListAdapter.
     */
    private void showDayPopup(View parentView, List<Object> items) {

        if (dayPopup != null)
            dayPopup.dismiss();

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerView = layout.findViewById(R.id.recycler_popup);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        dayPopup = new PopupWindow(layout, parentView.getWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        PopupListAdapter popupListAdapter = new PopupListAdapter(activity, items, new PopupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder holder, int position) {
                // Labels are compared with the same string resources the day bar handler used to
                // build the list. For example, the day_yesterday text shows
                // dataByDay.get("yesterday"). Before the first response dataByDay is null, so only
                // the label changes.
                String clickText = (String) items.get(position);
                Logger.log("selected123_clickText", String.valueOf(clickText));
                if (clickText != null) {
                    dayText.setText(clickText);
                    if (clickText.equals(activity.getString(R.string.day_today))) {
                        if (dataByDay != null)
                            showList(dataByDay.get("today_catch"));
                    } else if (clickText.equals(activity.getString(R.string.day_yesterday))) {
                        if (dataByDay != null)
                            showList(dataByDay.get("yesterday"));
                    } else if (clickText.equals(activity.getString(R.string.day_before_yesterday))) {
                        if (dataByDay != null)
                            showList(dataByDay.get("b4yesterday"));
                    }
                }
                // The popup closes on every tap, including one whose label matches no day.
                dayPopup.dismiss();
            }
        });
        recyclerView.setAdapter(popupListAdapter);

        if (dayPopup != null && parentView != null)
            dayPopup.showAsDropDown(parentView, 0, 0);
    }

    /**
     * Called both after a load and from the day popup. A non-empty list gets a new CatchupAdapter
     * each time. A null or empty list keeps the content visible but swaps the RecyclerView for the
     * error view with the no-data text, and hides retry.
     */
    private void showList(List<MediaItem> items) {

        progressBar.setVisibility(View.GONE);

        if (items != null && items.size() > 0) {

            contentLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            CatchupAdapter adapter = new CatchupAdapter(activity, items, true, new CatchupAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CatchupAdapter.ScheduleViewHolder holder, int position, MediaItem mediaItem) {

                    if (mediaItem instanceof ScheduleItem) {
                        ScheduleItem item = (ScheduleItem) mediaItem;

                        // The title goes through a static field of SongService rather than the
                        // intent; only the id travels as the song_id extra.
                        Intent intent = new Intent(activity, SongService.class);
                        SongService.currentSongTitle = item.getTitle();
                        intent.putExtra("song_id", item.getId());

                        activity.startService(intent);
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);

        } else {
            contentLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catchup, container, false);
        initViews(view);
        setupPage();
        return view;
    }


    /**
     * The spacing decoration is added once here, not in showList, so repeated list redraws do not
     * stack spacing.
     */
    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_main);
        PageTopView pageTopView = view.findViewById(R.id.page_top_view);
        pageBottomView = view.findViewById(R.id.page_bottom_view);
        daysLayout = view.findViewById(R.id.rl_days);
        dayText = view.findViewById(R.id.text_day);
        contentLayout = view.findViewById(R.id.ll_parent);
        errorView = view.findViewById(R.id.error_view);

        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));

        daysLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The labels are rebuilt on each tap from string resources, in the order today,
                // yesterday, day before yesterday.
                List<Object> items = new ArrayList<>();
                items.add(activity.getString(R.string.day_today));
                items.add(activity.getString(R.string.day_yesterday));
                items.add(activity.getString(R.string.day_before_yesterday));

                // view here is the tapped day bar, used as the popup's anchor and as the source of
                // its width.
                showDayPopup(view, items);
            }
        });
    }

    /**
     * Runs from onCreateView, so each new view marks the catch-up tab and sends a new request.
     */
    private void setupPage() {
        pageBottomView.setSelected(pageBottomView.catchupButton);
        loadCatchup();
    }

    private void loadCatchup() {
        Logger.log("home123_url_getCatchup", "getHomeData");
        progressBar.setVisibility(View.VISIBLE);
        // The t parameter is the current time in seconds, so the URL changes from one second to
        // the next.
        String url = "https://admin.mangomolo.com/analytics/index.php/nand?key=" + ServerConfig.urlKey
                + "&user_id=" + ServerConfig.urlUserId
                + "&app_id=" + ServerConfig.urlAppId
                + "&channel_id=" + ServerConfig.urlChannelId
                + "&scope=audio&action=channel_catchup&&custom_icon=yes&t=" + (System.currentTimeMillis() /1000);

        Logger.log("home123_url_getCatchup", url);
        // Request type 11011 is the one UrlLoadTask checks for cache reuse. progressView is null,
        // so the spinner is left to this fragment and its callback.
        UrlLoadTask task = new UrlLoadTask(activity, 11011, url, null, callback);
        task.execute();
    }

    @Override
    public void onPause() {
        // Pairs with onResume, which refreshes the bottom bar's player state and selects the
        // catch-up tab again.
        pageBottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageBottomView.refreshPlayerState();
        pageBottomView.setSelected(pageBottomView.catchupButton);
    }
}
