/*
 * Shows the signed-in user's favourite shows and favourite audios as titled sections, and lets the
 * user remove an item or open it. setupView creates an empty sectionsMap, reads the user's token
 * and calls loadFavorites. That method fetches the shows with showsCallback, whose onSuccess
 * chains the audios request through audiosCallback, and that callback's onSuccess passes the
 * filled map to showSections. Both callbacks write into the shared sectionsMap, and the request in
 * flight is tracked in currentTask. Clicking a card removes its item from the list on screen and
 * sends a favourite request through toggleFavorite.
 */
package com.my.tv.startfmmobile.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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


import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.MyApplication;
import com.my.tv.startfmmobile.adapter.CategoryAdapter;
import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.ArticleItem;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.model.User;
import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.utils.DialogHelper;
import com.my.tv.startfmmobile.utils.SpaceItemDecoration;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FavouriteFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavouriteFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private PageTopView topView;
    private PageBottomView bottomView;
    /**
     * Holds the latest list request. It is set by loadFavorites and by the shows callback's
     * onSuccess, so a new load can cancel one that is still running.
     */
    private AsyncTask<Void, Void, Integer> currentTask;
    private MainActivity activity;
    private LinearLayout contentLayout;
    private CategoryAdapter adapter;
    private ErrorView errorView;
    /**
     * Stays empty when no user is stored, and is then sent as an empty X-API-KEY query value.
     */
    private String userToken = "";


    public FavouriteFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FavouriteFragment.
     */
    public static FavouriteFragment newInstance(String param1, String param2) {
        FavouriteFragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keyed by string resources, one entry for shows and one for audios. The map is built only in
     * setupView, so a retry reuses it, and a section of the same name is overwritten rather than
     * added twice.
     */
    private HashMap<String, List<MediaItem>> sectionsMap;

    private UrlLoadTask.Callback showsCallback = new UrlLoadTask.Callback() {
        @Override
        public void onStart() {
            contentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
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
        public void onResponse(String content) {
            List<MediaItem> shows = JsonParser.parseShows(content);
            Logger.log("home123_url_latestPodcast",String.valueOf(shows));
            // An empty or null list adds no section, so the screen only shows sections that have
            // items.
            if (shows != null && shows.size() > 0) {
                Logger.log("home123_url_ifff","iffff");
                sectionsMap.put(activity.getString(R.string.my_list), shows);
            }
        }

        @Override
        public void onError(String errorText) {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(errorText);
            errorView.retryButton.setVisibility(View.VISIBLE);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFavorites();
                }
            });
        }

        // The audios request starts only after the shows request succeeds. If the shows request
        // fails, onError shows the error and no audios are fetched.
        @Override
        public void onSuccess() {
            String url = "https://api.example/analytics/index.php/endpoint/channel_users/favorite_audios?key=" + ServerConfig.urlKey + "&user_id=" +
                    ServerConfig.urlUserId + "&app_id=" + ServerConfig.urlAppId + "&X-API-KEY=" + userToken + "&channel_id=" +
                    ServerConfig.urlChannelId + "&fav_type=1&need_filter_by_type=yes&is_radio=1&show_time=yes";
            Logger.log("home123_url_most_viewed123", url.substring(0, url.indexOf('?')));
            if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                currentTask.cancel(true);
            }
            // AsyncTask.execute returns the task itself, so currentTask now refers to the audios
            // request.
            currentTask = new UrlLoadTask(activity, 11011, url, null, audiosCallback).execute();
        }
    };

    private UrlLoadTask.Callback audiosCallback = new UrlLoadTask.Callback() {
        @Override
        public void onStart() {
            contentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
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
        public void onResponse(String content) {
            List<MediaItem> audios = JsonParser.parseAudios(content);
            // Same rule as the shows: a section is added only when the parsed list is non-empty.
            if (audios != null && audios.size() > 0) {
                sectionsMap.put(activity.getString(R.string.str_my_favourite), audios);
            }
        }

        @Override
        public void onError(String errorText) {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(errorText);
            errorView.retryButton.setVisibility(View.VISIBLE);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFavorites();
                }
            });
        }

        @Override
        public void onSuccess() {
            // The map is rendered only here, after both requests have finished, so the two
            // sections appear together.
            showSections(sectionsMap);
        }
    };

    /**
     * A null item sends nothing. An ArticleItem sends its category id under "category_id" to
     * favorite_shows, and an EpisodeItem sends its audio id under "audio_id" to favorite_audios,
     * both with fav_type "1". Any other subtype sends an empty id with fav_type "0" to the path
     * "audio_id".
     */
    private void toggleFavorite(MediaItem item) {
        String id = "";
        String url;
        String fav;
        String audioKeyname = "audio_id";
        if (item != null) {
            if (item instanceof ArticleItem) {
                ArticleItem articleItem = (ArticleItem) item;
                id = articleItem.getCategoryId();
                audioKeyname = "category_id";
                fav = "1";
                url = "favorite_shows";
            } else if (item instanceof EpisodeItem) {
                EpisodeItem episodeItem = (EpisodeItem) item;
                id = episodeItem.getAudioId();
                fav = "1";
                url = "favorite_audios";
            } else {
                fav = "0";
                url = "audio_id";
            }

            User user = MyApplication.getInstance().getComponent().getUser();
            // Without a stored user no request is made; the sign-in dialog is shown instead.
            if (user != null) {
                final String apiKey = user.getToken();
                String saveUrl = "https://api.example/analytics/index.php/endpoint/channel_users/" + url + "?" +
                        "key=" + ServerConfig.urlKey + "&user_id=" +
                        ServerConfig.urlUserId + "&app_id=" + ServerConfig.urlAppId;
                // The copies are final because the anonymous callback below can only capture
                // effectively final locals, and id and audioKeyname are reassigned above.
                final String finalAudioKeyname = audioKeyname;

                final String finalId = id;
                final String finalFav = fav;
                // Unlike the list loads, this task is not stored in currentTask, so loadFavorites
                // does not cancel it.
                new UrlLoadTask(activity, 11111, saveUrl, null, new UrlLoadTask.Callback() {
                    boolean hasError;
                    private ProgressDialog dialog;
                    String successValue;

                    @Override
                    public void onStart() {
                        dialog = new ProgressDialog(activity);
                        dialog.setMessage(activity.getString(R.string.loading));
                        dialog.setIndeterminate(true);
                        dialog.show();
                    }

                    @Override
                    public RequestBody getRequestBody() {
                        // The values go in a multipart form body, and the token travels in the
                        // body as X-API-KEY rather than in the URL.
                        MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
                        formBodyBuilder.setType(MultipartBody.FORM);
                        formBodyBuilder.addFormDataPart("key", ServerConfig.urlKey);
                        formBodyBuilder.addFormDataPart("user_id", ServerConfig.urlUserId);
                        formBodyBuilder.addFormDataPart("X-API-KEY", apiKey);
                        formBodyBuilder.addFormDataPart(finalAudioKeyname, finalId);
                        formBodyBuilder.addFormDataPart("fav_type", finalFav);
                        formBodyBuilder.addFormDataPart("ignore_editing", "yes");

                        return formBodyBuilder.build();
                    }
                    @Override
                    public HashMap<String, String> getHeaders() {
                        return null;
                    }

                    @Override
                    public void onResponse(String content) {
                        Logger.log("rate123_", String.valueOf(content));
                        // An "error" key wins over "success". If the content is not valid JSON,
                        // both fields stay unset, and onSuccess falls through to the unknown-error
                        // toast.
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.has("error")) {
                                hasError = true;
                            } else if (jsonObject.has("success")) {
                                // getString turns a JSON boolean into text, so a response of
                                // {"success": true} gives "true" and counts as success.
                                successValue = jsonObject.getString("success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorText) {
                        // The dialog is created in onStart, so the null check only matters if the
                        // task reports an error before onStart has run.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess() {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // An error response replaces the stored user with a new User object and
                        // asks the user to sign in again.
                        if (hasError) {
                            User user = new User();
                            MyApplication.getInstance().getComponent().saveUser(user);
                            DialogHelper.showSignInDialog(activity);
                        } else if (successValue != null && successValue.equals("true")) {
                            // Only refreshes the adapter. The item was already removed from the
                            // list in onCardClick, so nothing is added back here.
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.str_error_unknown), Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute();
            } else {
                DialogHelper.showSignInDialog(activity);
            }
        }

    }

    /**
     * Always hides the progress bar. A non-empty map shows the list with a new CategoryAdapter. A
     * null or empty map shows the no-data message with the retry button hidden, so only a failed
     * request offers retry.
     */
    private void showSections(HashMap<String, List<MediaItem>> sections) {
        progressBar.setVisibility(View.GONE);
        if (sections != null && sections.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new CategoryAdapter(activity, sections, true, new CategoryAdapter.OnCategoryCardClickListener() {
                @Override
                public void onCardClick(CategoryAdapter.CategoryViewHolder v, RecyclerView.ViewHolder h, int position, int sectionIndex, MediaItem item) {
                    // The section key is found by indexing the key set's current order with
                    // sectionIndex, and position then indexes that section's list.
                    List<String> keys = Lists.newArrayList(sections.keySet());

                    if (keys != null) {
                        String key = keys.get(sectionIndex);
                        List<MediaItem> list = sections.get(key);
                        // The item leaves the local list, and the list on screen, before the
                        // favourite request is sent. The request's result does not put it back.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                    // The item removed above is still passed on, so the server request uses its
                    // ids.
                    toggleFavorite(item);
                }

                @Override
                public void onCardSelect(CategoryAdapter.CategoryViewHolder v, RecyclerView.ViewHolder h, int position, int sectionIndex, MediaItem item) {
                    // Selecting a card opens the item, while clicking it (onCardClick) removes it
                    // from the list.
                    openItem(item);
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));
            recyclerView.setAdapter(adapter);
        } else {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_main);
        topView = view.findViewById(R.id.page_top_view);
        bottomView = view.findViewById(R.id.page_bottom_view);
        contentLayout = view.findViewById(R.id.ll_parent);
        errorView = view.findViewById(R.id.error_view);
    }

    private void openItem(MediaItem item) {
        // An article reopens MainActivity with its category id and the current requestedFragment
        // as data_type, and an episode starts playback in SongService using its audio id.
        if (item instanceof ArticleItem) {

            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("req_frag", 10);
            intent.putExtra("media_id", ((ArticleItem) item).getCategoryId());
            intent.putExtra("data_type", activity.requestedFragment);
            activity.startActivity(intent);
        } else if (item instanceof EpisodeItem) {
            EpisodeItem episodeItem = (EpisodeItem) item;
            Intent intent = new Intent(activity, SongService.class);
            SongService.currentSongTitle = episodeItem.getTitle();
            intent.putExtra("song_id", episodeItem.getAudioId());
            activity.startService(intent);
            CommonUtils.trackScreen(activity, episodeItem);
        }
    }

    private void setupView() {


        bottomView.setSelected(bottomView.profileButton);
        topView.initialize();
        // A fresh map on each view creation keeps sections from an earlier view out of this one.
        sectionsMap = Maps.newHashMap();

        User user = MyApplication.getInstance().getComponent().getUser();
        if (user != null) {
            // The token is read once here; a sign-in that happens later is not seen until
            // setupView runs again.
            userToken = user.getToken();
        }
        loadFavorites();
    }

    private void loadFavorites() {
        // Uses the same query parameters as the audios request in showsCallback, but the
        // favorite_shows endpoint.
        String url = "https://api.example/analytics/index.php/endpoint/channel_users/favorite_shows?key=" + ServerConfig.urlKey + "&user_id=" +
                ServerConfig.urlUserId + "&app_id=" + ServerConfig.urlAppId + "&X-API-KEY=" + userToken + "&channel_id=" +
                ServerConfig.urlChannelId + "&fav_type=1&need_filter_by_type=yes&is_radio=1&show_time=yes";
        // Only the part before '?' is logged, so the key and the API token in the query string
        // stay out of the log.
        Logger.log("home123_url_favorite_shows", url.substring(0, url.indexOf('?')));
        // Cancelling first keeps a retry from running alongside an earlier request that writes
        // into the same sectionsMap.
        if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            currentTask.cancel(true);
        }
        currentTask = new UrlLoadTask(activity, 11011, url, null, showsCallback).execute();
    }

    @Override
    public void onPause() {
        // Paired with refreshPlayerState in onResume, so the bottom view holds player state only
        // while the fragment is visible.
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
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        bindViews(view);
        // setupView starts the network load, so each view creation requests the favourites again.
        setupView();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();

        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
}
