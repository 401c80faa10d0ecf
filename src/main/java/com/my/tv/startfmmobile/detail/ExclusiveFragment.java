/*
 * Loads one category of posts from the server and shows them as a list under a title and a top
 * image, for either the exclusive section or the expo section of the host activity. onCreate
 * caches the host activity, then onCreateView binds the views, sizes the top image, picks the
 * bottom tab and starts loadData. loadData issues a UrlLoadTask whose callback runs in stages:
 * onStart shows only the progress bar, onResponse parses the sections, and onSuccess sets the
 * title, loads the image and hands the items to showList. Tapping an episode in the list starts
 * playback through SongService.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;


import com.google.common.collect.Lists;
import com.bumptech.glide.Glide;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.ExclusiveAdapter;
import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.utils.SpaceItemDecoration;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExclusiveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExclusiveFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private PageBottomView bottomView;
    private MainActivity activity;
    private LinearLayout contentLayout;
    private ImageView topImage;
    private TextView titleView;
    private ErrorView errorView;
    /**
     * Static, so one value is shared by every instance; onSuccess rewrites it in place, so a later
     * load starts from the already rewritten URL.
     */
    public static String imageUrl = "";


    public ExclusiveFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExclusiveFragment.
     */
    public static ExclusiveFragment newInstance(String param1, String param2) {
        ExclusiveFragment fragment = new ExclusiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always hides the progress bar. A non-empty list shows the content with a fresh adapter. A
     * null or empty list shows the no-data message with no retry button; only a failed request
     * offers retry.
     */
    private void showList(List<MediaItem> items) {

        progressBar.setVisibility(View.GONE);
        if (items != null && items.size() > 0) {


            contentLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            // A new adapter is built on each call, so a reload replaces the whole list rather than
            // appending to it.
            ExclusiveAdapter adapter = new ExclusiveAdapter(activity, items, true,new ExclusiveAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ExclusiveAdapter.ExclusiveViewHolder v, int position, MediaItem media) {

                    // Only episode items react to a tap; any other MediaItem subtype is ignored.
                    if (media instanceof EpisodeItem) {
                        EpisodeItem episodeItem = (EpisodeItem) media;
                        Intent intent = new Intent(activity, SongService.class);
                        // The title is stored in the static SongService field before the service
                        // starts, so the service can read it when it handles the song_id extra.
                        SongService.currentSongTitle = episodeItem.getTitle();
                        intent.putExtra("song_id", episodeItem.getId());
                        activity.startService(intent);
                        CommonUtils.trackScreen(activity, episodeItem);
                    }
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));
            recyclerView.setAdapter(adapter);
        }else {

            errorView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);

        }
    }

    /**
     * The title and items are kept on this single callback instance, so they carry over between
     * loadData calls; a response that yields no sections leaves the earlier values in place.
     */
    private UrlLoadTask.Callback loadCallback = new UrlLoadTask.Callback() {
        List<MediaItem> items;
        String title = "";

        @Override
        public void onStart() {
            contentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(String content) {
            // The parser returns a HashMap, so only the section whose key the key set yields first
            // is used; any other sections in the response are dropped.
            HashMap<String, List<MediaItem>> sectionsMap = JsonParser.parseCategorySections(content);
            List<String> sectionTitles = Lists.newArrayList(sectionsMap.keySet());

            if (sectionsMap.size() > 0) {
                title = sectionTitles.get(0);
                items = sectionsMap.get(sectionTitles.get(0));
            }
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onError(String errorText) {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(errorText);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry runs loadData again with this same callback, which clears the error
                    // view through onStart.
                    loadData();
                }
            });
        }

        @Override
        public void onSuccess() {
            titleView.setText(title);

            contentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            if (imageUrl != null) {
                if (!imageUrl.contains("http"))
                    imageUrl = "https://cdn.example/analytics/" + imageUrl;
            }
            if (imageUrl != null) {
                if (!imageUrl.contains("https")) {
                    if (imageUrl.contains("http")) {
                        // String.replace changes every occurrence of "http", not only the scheme.
                        imageUrl = imageUrl.replace("http", "https");
                    }
                }
            }
            Logger.log("image123_top_image_linkl", String.valueOf(imageUrl));

            // Glide loads the image into topImage, whose size bindViews fixed beforehand.
            Glide.with(activity)
                    .load(imageUrl)
                    .apply(Logger.getImageOptions()).into(topImage);


            // showList hides the progress bar that onSuccess showed a few lines earlier, and
            // decides between the list and the no-data message.
            showList(items);
        }
    };


    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_main);
        PageTopView topView = view.findViewById(R.id.page_top_view);
        bottomView = view.findViewById(R.id.page_bottom_view);
        contentLayout = view.findViewById(R.id.ll_parent);
        topImage = view.findViewById(R.id.top_image);
        titleView = view.findViewById(R.id.page_title);
        errorView = view.findViewById(R.id.error_view);

        // Example for the ratio below: a width of 1080 gives 1080 * 291 / 375 = 838 after integer
        // division. Multiplying before dividing keeps the rounding loss under one pixel.
        int width = Logger.getScreenWidth(activity);
        // keep the top image at a 375:291 aspect ratio
        topImage.getLayoutParams().width = width;
        topImage.getLayoutParams().height = width * 291 / 375;
    }

    private void setupBottomBar() {
        // 31 marks the expo section
        if (activity.requestedFragment == 31) {
            bottomView.setSelected(bottomView.expoButton);
        } else {
            bottomView.setSelected(bottomView.exclusiveButton);
        }
        // The data load starts here, so it runs every time the view is created.
        loadData();
    }

    private void loadData() {
        Logger.log("home123_url_getHomeData", "getHomeData");
        progressBar.setVisibility(View.VISIBLE);
        String categoryId = ServerConfig.urlCategoryId;
        // The same request serves both sections; only the category id differs when
        // requestedFragment is 31.
        if (activity.requestedFragment == 31) {
            categoryId = ServerConfig.urlCategoryIdExpo;
        }
        String url = "https://api.example/analytics/index.php/nand?key=" + ServerConfig.urlKey + "&user_id=" + ServerConfig.urlUserId + "&scope=mango_cms&action=posts&page=1&limit=1000&channel_id=" + ServerConfig.urlChannelId + "&category_id=" + categoryId + "&app_id=" +
                ServerConfig.urlAppId + "&need_audio_playback=yes&need_audio_details=yes";

        // Only the part of the URL before '?' is logged, so the key and the ids in the query
        // string stay out of the log.
        Logger.log("home123_url_exclusive", url.substring(0, url.indexOf('?')));
        new UrlLoadTask(activity, 11011, url, null, loadCallback).execute();
    }


    @Override
    public void onPause() {
        // Paired with refreshPlayerState in onResume, so the bottom view holds player state only
        // while the fragment is in the foreground.
        bottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bottomView.refreshPlayerState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exclusive, container, false);
        bindViews(view);
        setupBottomBar();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be MainActivity; any other host throws ClassCastException
        // here. The cached reference is used by every later view and request call.
        activity = (MainActivity) getActivity();

        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
}
