/*
 * Fetches genres with their shows from a remote endpoint and lists them, opening a detail page in
 * a new MainActivity when an item is clicked. loadGenres builds the request URL from ServerConfig
 * values and runs it through a UrlLoadTask, whose callback shows the spinner on start, parses the
 * body into the items field on response, and then renders the list or the error view. The running
 * task is kept in loadTask so that a new load or onPause can cancel it, and onResume starts a new
 * load when the last one was cancelled. The bottom bar is set to the programs tab on setup and on
 * every resume.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.GenreAdapter;
import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.ArticleItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.utils.SpaceItemDecoration;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;

public class GenreFragment extends Fragment {

    private MainActivity activity;
    private RecyclerView recyclerView;
    /**
     * Written by callback.onResponse and read by onSuccess; it stays null when parsing yields
     * nothing, which sends showItems to the no-data message.
     */
    private List<MediaItem> items;
    private PageBottomView pageBottomView;
    private TextView titleText;
    private ProgressBar progressBar;
    private ErrorView errorView;
    /**
     * Last started load; checked for RUNNING before a new load and on pause, and for isCancelled
     * on resume.
     */
    private AsyncTask<Void, Void, Integer> loadTask;
    private GenreAdapter adapter;

    public static GenreFragment newInstance(String param1, String param2) {
        GenreFragment fragment = new GenreFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genre, container, false);
        bindViews(view);
        setupPage();
        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_main);
        PageTopView pageTopView = view.findViewById(R.id.page_top_view);
        pageBottomView = view.findViewById(R.id.page_bottom_view);
        LinearLayout contentLayout = view.findViewById(R.id.ll_parent);
        titleText = view.findViewById(R.id.recycler_title);
        progressBar = view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_view);
    }

    private void setupPage() {
        // Selects the programs tab and titles the list with the programs string before the load
        // starts, so the header is right while the spinner shows.
        pageBottomView.setSelected(pageBottomView.programButton);
        titleText.setText(activity.getString(R.string.bottom_bar_programs));
        loadGenres();
    }

    private void loadGenres() {
        // The query asks for page 1 with a limit of 10 for the configured channel, radio items
        // only, with the new genre and custom ordering flags; key, user, app and channel ids come
        // from ServerConfig statics.
        String url = "https://admin.mangomolo.com/analytics/index.php/endpoint/genres/genre_with_shows?key=" +
                ServerConfig.urlKey +
                "&user_id=" +
                ServerConfig.urlUserId +
                "&app_id=" +
                ServerConfig.urlAppId +
                "&p=1&limit=10&channel_id=" +
                ServerConfig.urlChannelId +
                "&is_radio=1&custom_order_new=yes&genre_order_new=yes";

        Logger.log("home123_url_character", String.valueOf(url));
        // A previous task still RUNNING is cancelled with interruption before the new one starts;
        // a PENDING or FINISHED task is simply replaced.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        // execute() returns the task itself, which is kept in loadTask so onPause and later loads
        // can cancel it.
        loadTask = new UrlLoadTask(activity, 11011, url, null, callback).execute();
    }

    /**
     * One callback serves every load; its methods touch the views bound in bindViews, so a load
     * may start only after onCreateView has bound them.
     */
    private UrlLoadTask.Callback callback = new UrlLoadTask.Callback() {
        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String result) {
            // Only stores the parsed list; rendering waits for onSuccess.
            items = JsonParser.parseGenreShows(result);
            Logger.log("home123_url_mHashList123", String.valueOf(items));
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public void onError(String error) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(error);
            errorView.retryButton.setVisibility(View.VISIBLE);
            // Retry calls loadGenres again, which rebuilds the URL and replaces loadTask.
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGenres();
                }
            });
        }

        @Override
        public void onSuccess() {
            showItems(items);
        }
    };

    private void showItems(List<MediaItem> items) {
        progressBar.setVisibility(View.GONE);
        // A null list shows the no-data message with the retry button hidden; an empty but
        // non-null list still gets an adapter and shows an empty list.
        if (items != null) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new GenreAdapter(activity,
                    items, false,
                    new GenreAdapter.GenreClickListener() {
                        @Override
                        public void onItemSelected(GenreAdapter.GenreViewHolder viewHolder, RecyclerView.ViewHolder holder, int position, int imagePos, MediaItem item) {
                        }

                        @Override
                        public void onItemClicked(GenreAdapter.GenreViewHolder viewHolder, RecyclerView.ViewHolder holder, int position, int imagePos, MediaItem item) {
                            // A click starts MainActivity again with req_frag 10, the item's id
                            // and the current activity's requestedFragment as data_type; the item
                            // is cast to ArticleItem, so a clicked item of another MediaItem type
                            // throws ClassCastException.
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("req_frag", 10);
                            intent.putExtra("media_id", ((ArticleItem) item).getId());
                            intent.putExtra("data_type", activity.requestedFragment);
                            activity.startActivity(intent);
                        }
                    });
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 30));
            recyclerView.setAdapter(adapter);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running load is cancelled whenever the page pauses, and onResume starts it again.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        // The bottom bar is released after the load is cancelled, and onResume refreshes it again.
        pageBottomView.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageBottomView.refreshPlayerState();
        pageBottomView.setSelected(pageBottomView.programButton);
        // Only a cancelled task triggers a new load; a finished or failed load is not repeated on
        // resume.
        if (loadTask != null && loadTask.isCancelled()) {
            loadGenres();
        }
    }
}
