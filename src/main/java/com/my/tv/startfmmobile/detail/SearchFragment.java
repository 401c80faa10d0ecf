/*
 * Runs a keyword search over the channel's audio and lists the hits. Both the search button and
 * the keyboard's editor action call search, which trims the text, encodes it into the query and
 * starts a UrlLoadTask with searchCallback. The callback hides the old list and error while
 * loading, parses the reply with JsonParser.parseLatestAudio and passes the hits to showResults.
 * openItem then opens an ArticleItem as an article page in a new MainActivity, or plays an
 * EpisodeItem through SongService.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.ArticleAdapter;
import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.ArticleItem;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;

import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;

/**
 * Searches the channel's audio for the typed text and lists the results; a tap opens a result
 * as the live page does.
 */
public class SearchFragment extends Fragment {

    private MainActivity activity;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private PageBottomView pageBottomView;

    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once; any host other than MainActivity throws ClassCastException. openItem also
        // reads its requestedFragment.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        searchInput = view.findViewById(R.id.et_search);
        TextView searchButton = view.findViewById(R.id.btn_search);
        recyclerView = view.findViewById(R.id.recycler_main);
        progressBar = view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_view);
        pageBottomView = view.findViewById(R.id.page_bottom_view);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for every action id and key event, and returning true marks the action as
                // handled.
                search();
                return true;
            }
        });
        pageBottomView.setSelected(null);
        return view;
    }

    /**
     * Empty text sends nothing.
     */
    private void search() {
        // Trimming first means text made only of spaces, such as "   ", becomes empty and sends
        // nothing.
        String text = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Only page 1 with a limit of 20 is asked for. Uri.encode keeps the keyword as one
        // parameter: "rock & roll" becomes "rock%20%26%20roll", so its & cannot start a new query
        // parameter.
        String url = "https://admin.analytics-platform.example/analytics/index.php/nand?key=" + ServerConfig.urlKey
                + "&user_id=" + ServerConfig.urlUserId
                + "&scope=audio&action=search&p=1&limit=20"
                + "&keyword=" + Uri.encode(text)
                + "&channel_id=" + ServerConfig.urlChannelId
                + "&app_id=" + ServerConfig.urlAppId;
        Logger.log("home123_url_search", url);
        // Each search starts a new task; nothing here cancels one that is still running.
        new UrlLoadTask(activity, 11011, url, progressBar, searchCallback).execute();
    }

    private UrlLoadTask.Callback searchCallback = new UrlLoadTask.Callback() {
        List<MediaItem> results;

        @Override
        public void onStart() {
            // Hiding the list as well clears the previous results from view while the new search
            // loads.
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String json) {
            // Overwrites the hits of the previous search, so they are not kept.
            results = JsonParser.parseLatestAudio(json);
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onError(String error) {
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(error);
            // No retry is offered here; the user searches again with the button or the keyboard.
            errorView.retryButton.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess() {
            showResults(results);
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    private void showResults(List<MediaItem> results) {
        // Null and empty results both show the no-data message without a retry button.
        if (results != null && results.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(new ArticleAdapter(activity, results, false, new ArticleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ArticleAdapter.ArticleViewHolder holder, int position, MediaItem mediaItem) {
                    openItem(mediaItem);
                }
            }));
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);
        }
    }

    private void openItem(MediaItem mediaItem) {
        // Articles open in a new MainActivity with req_frag 10, and data_type passes on the
        // fragment this host was asked for. MediaItem types other than the two checked here are
        // ignored.
        if (mediaItem instanceof ArticleItem) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("req_frag", 10);
            intent.putExtra("media_id", ((ArticleItem) mediaItem).getId());
            intent.putExtra("data_type", activity.requestedFragment);
            activity.startActivity(intent);
        } else if (mediaItem instanceof EpisodeItem) {
            // Episodes play without leaving the screen. The static title is set before the service
            // starts, the intent carries only the id, and CommonUtils.trackScreen is then called
            // with the episode.
            EpisodeItem songItem = (EpisodeItem) mediaItem;
            Intent intent = new Intent(activity, SongService.class);
            SongService.currentSongTitle = songItem.getTitle();
            intent.putExtra("song_id", songItem.getId());
            activity.startService(intent);
            CommonUtils.trackScreen(activity, songItem);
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
}
