/*
 * Shows a list of articles. onCreateView sizes the header image to the screen width, marks the
 * event tab in the bottom bar and starts one UrlLoadTask. The callback parses the response with
 * JsonParser.parseArticles in the background, and onSuccess passes the list to showList, which
 * fills the RecyclerView with an ArticleAdapter. A failed load hides the spinner and shows the
 * error text as a long toast. A null or empty list only hides the spinner. Tapping an article does
 * nothing.
 */
package com.my.tv.startfmmobile.detail;

import ae.admedia.starfm.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.ArticleAdapter;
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

public class HomeFragment extends Fragment {

    private MainActivity activity;
    private PageBottomView pageBottomView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout contentLayout;
    private ImageView topImage;


    public HomeFragment() {
        super();
    }

    /**
     * The arguments are stored under "param1" and "param2", the same keys that onCreate reads back.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * items is written by onResponse on the task's background thread and read by onSuccess on the
     * main thread after it.
     */
    private UrlLoadTask.Callback callback = new UrlLoadTask.Callback() {
        List<MediaItem> items;

        // Left empty because loadHome has already shown the spinner before the task starts.
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(String json) {
            items = JsonParser.parseArticles(json);
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onError(String error) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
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
     * The content layout is made visible only for a non-empty list; otherwise the page stays as
     * laid out, minus the spinner.
     */
    private void showList(List<MediaItem> items) {
        progressBar.setVisibility(View.GONE);
        if (items != null && items.size() > 0) {

            contentLayout.setVisibility(View.VISIBLE);

            ArticleAdapter adapter = new ArticleAdapter(activity, items, true, new ArticleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ArticleAdapter.ArticleViewHolder holder, int position, MediaItem mediaItem) {
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));

            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_article, container, false);

        initViews(view);
        setupPage();

        return view;
    }


    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_main);
        PageTopView pageTopView = view.findViewById(R.id.page_top_view);
        pageBottomView = view.findViewById(R.id.page_bottom_view);
        contentLayout = view.findViewById(R.id.ll_parent);
        topImage = view.findViewById(R.id.top_image);

        int width = Logger.getScreenWidth(activity);
        topImage.getLayoutParams().width = width;
        // The height keeps the image at 237 high per 947 wide. For example, a width of 1080 gives
        // 1080*237/947, which is 270 after integer division.
        topImage.getLayoutParams().height = (width * 237) / 947;
    }

    private void setupPage() {
        pageBottomView.setSelected(pageBottomView.eventButton);
        loadHome();
    }

    private void loadHome() {
        Logger.log("home123_url_getHomeData", "getHomeData");
        progressBar.setVisibility(View.VISIBLE);
        // Asks for up to 1000 posts on page 1 of the configured channel and category. The URL has
        // no time parameter, so repeated loads send the same URL for UrlLoadTask's cache lookup
        // with request type 11011.
        String url = "https://admin.mangomolo.com/analytics/index.php/nand?key=" + ServerConfig.urlKey +
                "&user_id=" + ServerConfig.urlUserId +
                "&scope=mango_cms&action=posts&page=1&limit=1000&channel_id=" + ServerConfig.urlChannelId +
                "&category_id=" + ServerConfig.urlCategoryId +
                "&app_id=" + ServerConfig.urlAppId;

        Logger.log("home123_url_featured123", url);
        UrlLoadTask task = new UrlLoadTask(activity, 11011, url, null, callback);
        task.execute();
    }

    @Override
    public void onPause() {
        // Pairs with onResume, which refreshes the player state and selects the event tab again.
        pageBottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageBottomView.refreshPlayerState();
        pageBottomView.setSelected(pageBottomView.eventButton);
    }
}
