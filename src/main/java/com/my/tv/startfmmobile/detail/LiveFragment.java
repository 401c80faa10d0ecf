/*
 * Drives the live radio screen: it binds the layout, fetches a chain of remote endpoints, shows
 * the results as category sections, and starts live audio, episodes or live video. loadHomeData
 * resets the shared sections map and starts the chain. Each callback's onSuccess starts the next
 * request in this order: settings, now playing, latest audio, posts, latest shows, channel
 * details. Only playbackCallback renders sections, so nothing appears until every step succeeds,
 * and any onError shows the error view with a retry that restarts the whole chain. Video playback
 * moves the player between a small and a full-screen container as the orientation changes.
 */
package com.my.tv.startfmmobile.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Maps;
import com.bumptech.glide.Glide;
import com.my.tv.exoplayermodule.ui.CustomExoPlayer;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.CategoryAdapter;
import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.ArticleItem;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.utils.DialogHelper;
import com.my.tv.startfmmobile.utils.SpaceItemDecoration;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import ae.admedia.starfm.R;


import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Fragment implements View.OnClickListener {

    /**
     * Stream address set by playbackCallback from the channel details response and read by
     * startVideoPlayback; it stays null until that response carries one of the two playback keys.
     */
    String playbackUrl;
    private String songId;
    private MainActivity activity;
    private RecyclerView recyclerView;
    private PageBottomView bottomView;
    private ProgressBar progressBar;
    private LinearLayout parentLayout, liveHeader;
    private RelativeLayout liveHeaderImage;
    private LinearLayout frequencyLayout;
    private LinearLayout infoLayout;
    private ErrorView errorView;
    private ImageView liveImage;
    private FrameLayout fullScreenContainer, smallPlayerContainer;
    private ImageView fullImage;
    private TextView headerSubtitle, frequencyDesc, privacyText, termsText;
    private ImageView playButton, facebookButton, twitterButton, youtubeButton;
    private TextView moreButton, playLiveButton;
    private CustomExoPlayer player;
    /**
     * The most recent UrlLoadTask; each chain step overwrites it, and only fetchSettings and
     * requestShareLink cancel it before starting a new one.
     */
    private AsyncTask<Void, Void, Integer> currentTask;
    /**
     * Section title to items, shared by the chain: podcastsCallback, trendingCallback and
     * programsCallback add to it, and playbackCallback hands it to showSections. loadHomeData
     * replaces it with a new map on every run.
     */
    private HashMap<String, List<MediaItem>> sections;
    /**
     * Episode whose share was requested from the trending dialog; shareCallback reads its id and
     * title, so it must be set before requestShareLink runs.
     */
    private EpisodeItem selectedSong;
    /**
     * Static, so it outlives this fragment; settingsCallback sets it only when the response holds
     * geo.country.code, otherwise it keeps its earlier value.
     */
    public static String countryCode;
    /**
     * Title of the current live item, copied into SongService.currentSongTitle when the play
     * button starts the live stream.
     */
    public static String currentTitle = "";

    /**
     * First step of the home chain: hides the content while loading and reads the country code,
     * then onSuccess requests the now-playing data.
     */
    private UrlLoadTask.Callback settingsCallback = new UrlLoadTask.Callback() {
        @Override
        public void onStart() {
            parentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response) {
            try {
                // A JSONException is only printed, so a malformed settings response leaves
                // countryCode unchanged and does not stop the chain.
                JSONObject properties = new JSONObject(response);
                if (properties.has("geo")) {
                    JSONObject geoObject = properties.getJSONObject("geo");
                    if (geoObject.has("country")) {
                        JSONObject countryObject = geoObject.getJSONObject("country");
                        if (countryObject.has("code")) {
                            countryCode = countryObject.getString("code");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public void onError(String reason) {
            // Any failure here ends the chain; retry runs loadHomeData, which clears sections and
            // starts again from the settings request.
            parentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorView.messageText.setText(reason);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadHomeData();
                }
            });
        }

        @Override
        public void onSuccess() {

            // Query values come from ServerConfig; the channel id used here is the audio channel,
            // unlike loadChannelDetails, which uses urlVisualChannelId.
            String liveUrl = "https://admin.mangomolo.com/analytics/"
                    + "index.php/nand?key=" + ServerConfig.urlKey
                    + "&user_id=" + ServerConfig.urlUserId
                    + "&action=live&scope=audio&dcm_info=yes"
                    + "&channel_id=" + ServerConfig.urlChannelId
                    + "&app_id=" + ServerConfig.urlAppId;
            Logger.log("home123_live", liveUrl);
            // Request code 11011 is used for every step of the home chain; the share request uses
            // 11111.
            currentTask = new UrlLoadTask(activity, 11011, liveUrl, null, channelsCallback).execute();


        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };


    /**
     * A callback object for getting the channels
     */
    private UrlLoadTask.Callback channelsCallback = new UrlLoadTask.Callback() {
        // Held on the callback object, so onSuccess can read the list that onResponse parsed; when
        // parsing returns null the field keeps whatever an earlier run stored.
        List<MediaItem> nowPlayingList;
        private HashMap<String, List<MediaItem>> mHashLiveList;

        @Override
        public void onStart() {
            parentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String result) {
            // The parsed map is keyed by schedule slot; only the "now" entry is used on this
            // screen.
            mHashLiveList = JsonParser.parseLiveList(result);
            Logger.log("home123_url_mHashLiveList", String.valueOf(mHashLiveList));
            if (mHashLiveList != null) {
                Logger.log("home123_url_size", String.valueOf(mHashLiveList.size()));
                nowPlayingList = mHashLiveList.get("now");
                Logger.log("home123_liveList", String.valueOf(nowPlayingList));
                Logger.log("home123_liveList_size", String.valueOf(nowPlayingList.size()));
            }
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public void onError(String reason) {

            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(reason);
            errorView.retryButton.setVisibility(View.VISIBLE);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadHomeData();
                }
            });

        }

        @Override
        public void onSuccess() {


            // Only the first "now" item is shown; an empty or missing list passes null, which
            // makes showNowPlaying fall back to the app name as the title.
            if (nowPlayingList != null && nowPlayingList.size() > 0) {
                MediaItem liveItem = nowPlayingList.get(0);
                showNowPlaying(liveItem);
            } else {
                showNowPlaying(null);
            }

            // Asks for the first page of ten latest audio items; the result fills the latest
            // podcast section.
            String podcastsUrl = "https://admin.mangomolo.com/analytics/" + "index.php/nand?key=" + ServerConfig.urlKey +
                    "&user_id=" + ServerConfig.urlUserId +
                    "&scope=audio&action=latest_audio&p=1&limit=10"
                    + "&channel_id=" + ServerConfig.urlChannelId
                    + "&app_id=" + ServerConfig.urlAppId;
            Logger.log("home123_url_most_viewed123", podcastsUrl);
            currentTask = new UrlLoadTask(activity, 11011, podcastsUrl, null, podcastsCallback).execute();

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

    };

    /**
     * A callback object for getting the podcasts
     */
    private UrlLoadTask.Callback podcastsCallback = new UrlLoadTask.Callback() {

        public void onStart() {
            parentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }

        public void onResponse(String result) {
            // The section is added only for a non-empty list, so an empty response simply leaves
            // no podcast section rather than raising an error.
            List<MediaItem> mediaItems = JsonParser.parseLatestAudio(result);
            Logger.log("home123_url_latestPodcast", String.valueOf(mediaItems));
            if (mediaItems != null && mediaItems.size() > 0) {
                Logger.log("home123_url_ifff", "iffff");
                // The key is a localized header string, which is also the title the adapter shows
                // for the section.
                sections.put(activity.getString(R.string.header_latest_podcast), mediaItems);
            }
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        public void onError(String reason) {

            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(reason);
            errorView.retryButton.setVisibility(View.VISIBLE);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadHomeData();
                }
            });

        }

        public void onSuccess() {

            // Requests the first ten posts of urlCategoryId with audio details; the same category
            // id later decides which cards open the share dialog instead of playing.
            String postsUrl = "https://admin.mangomolo.com/analytics/" + "index.php/nand?key=" + ServerConfig.urlKey +
                    "&user_id=" + ServerConfig.urlUserId
                    + "&page=1&limit=10&channel_id=" + ServerConfig.urlChannelId
                    + "&scope=mango_cms"
                    + "&action=posts&need_audio_playback=yes"
                    + "&featured="
                    + "&need_audio_details=yes"
                    + "&app_id=" + ServerConfig.urlAppId
                    + "&category_id=" + ServerConfig.urlCategoryId;
            Logger.log("home123_url_trending", postsUrl);
            currentTask = new UrlLoadTask(activity, 11011, postsUrl, null, trendingCallback).execute();

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

    };

    private UrlLoadTask.Callback trendingCallback = new UrlLoadTask.Callback() {
        @Override
        public void onStart() {
            parentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String result) {
            // parsePosts may return several named sections; putAll merges them into sections, and
            // a name already present is replaced by the new list.
            HashMap<String, List<MediaItem>> sectionMap = JsonParser.parsePosts(result);
            if (sectionMap.size() > 0) {
                sections.putAll(sectionMap);
            }
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public void onError(String reason) {

            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(reason);
            errorView.retryButton.setVisibility(View.VISIBLE);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadHomeData();
                }
            });

        }

        @Override
        public void onSuccess() {

            // Latest shows use a different endpoint and name their channel parameter ch_id rather
            // than channel_id.
            String programsUrl = "https://admin.mangomolo.com/analytics/" + "index.php/plus/getLatestShows?key="
                    + ServerConfig.urlKey
                    + "&user_id=" + ServerConfig.urlUserId
                    + "&is_radio=1"
                    + "&need_show_time=yes"
                    + "&p=1&limit=10"
                    + "&ch_id=" + ServerConfig.urlChannelId
                    + "&app_id=" + ServerConfig.urlAppId;
            Logger.log("home123_url_most_viewed123", programsUrl);
            currentTask = new UrlLoadTask(activity, 11011, programsUrl, null, programsCallback).execute();

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

    };

    /**
     * A callback object for getting the programs
     */
    private UrlLoadTask.Callback programsCallback = new UrlLoadTask.Callback() {

        public void onStart() {
        }

        public void onResponse(String result) {
            // Like the podcast step, an empty or null list adds no section and the chain
            // continues.
            List<MediaItem> programsList = JsonParser.parseLatestShows(result);
            if (programsList != null && programsList.size() > 0) {
                sections.put(activity.getString(R.string.header_latest_program), programsList);
            }
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        public void onError(String reason) {

            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(reason);
            errorView.retryButton.setVisibility(View.VISIBLE);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadHomeData();
                }
            });

        }

        // The last content step hands over to loadChannelDetails, whose callback is the one that
        // finally renders sections.
        public void onSuccess() {

            loadChannelDetails();

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

    };

    //  getting the channel's playback
    public void loadChannelDetails() {

        // Uses urlVisualChannelId, the channel whose playback address feeds the live video button.
        String channelUrl = "https://admin.mangomolo.com/analytics/" + "index.php/plus/getchanneldetails?key=" + ServerConfig.urlKey +
                "&user_id=" + ServerConfig.urlUserId
                + "&need_playback=yes"
                + "&channel_id=" + ServerConfig.urlVisualChannelId ;
        Logger.log("playback123_url", channelUrl);

        currentTask = new UrlLoadTask(activity, 11011, channelUrl, null, playbackCallback).execute();


    }


    private UrlLoadTask.Callback playbackCallback = new UrlLoadTask.Callback() {
        // Kept across runs of this callback object, so a response without "activated" keeps the
        // previous value; it starts empty, which hides the live video button.
        String activated = "";


        public void onStart() {
        }

        public void onResponse(String result) {

            try {
                JSONObject jPlaybackDetails = new JSONObject(result);
                if (jPlaybackDetails.has("activated")) {
                    activated = jPlaybackDetails.getString("activated");
                }

                // Two spellings of the key are accepted; "playback_url" wins when both are
                // present, and when neither is present playbackUrl keeps its earlier value.
                if (jPlaybackDetails.has("playback_url")) {
                    playbackUrl = jPlaybackDetails.getString("playback_url");
                } else if (jPlaybackDetails.has("playbackURL")) {
                    playbackUrl = jPlaybackDetails.getString("playbackURL");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        public void onError(String reason) {
            Logger.log("playback123_onSuccess", "onError");
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(reason);
            errorView.retryButton.setVisibility(View.VISIBLE);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadHomeData();
                }
            });

        }

        public void onSuccess() {
            showSections(sections);
            Logger.log("playback123_onSuccess", "onSuccess");
            // Sections are rendered first regardless of activation; only "activated" equal to "1"
            // reveals the live video button, any other value or none hides it.
            if (activated.equals("1")) {
                playLiveButton.setVisibility(View.VISIBLE);
            } else {
                playLiveButton.setVisibility(View.GONE);
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

    };

    /**
     * param1 is read back in onCreate as the song id used when a notification of type 3 opened the
     * app.
     */
    public static LiveFragment newInstance(String param1, String param2) {
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Articles reopen MainActivity on fragment code 10 with the article id and the current
     * requestedFragment as data_type; episodes go to SongService instead. Other MediaItem types do
     * nothing.
     */
    private void openItem(MediaItem mediaItem) {
        if (mediaItem instanceof ArticleItem) {
            Intent articleIntent = new Intent(activity, MainActivity.class);
            articleIntent.putExtra("req_frag", 10);
            articleIntent.putExtra("media_id", ((ArticleItem) mediaItem).getId());
            articleIntent.putExtra("data_type", activity.requestedFragment);
            activity.startActivity(articleIntent);
        } else if (mediaItem instanceof EpisodeItem) {
            // Stops any live video first, so the video player and the audio service are not
            // playing at the same time.
            exitFullScreen();

            EpisodeItem songItem = (EpisodeItem) mediaItem;
            Intent songIntent = new Intent(activity, SongService.class);
            SongService.currentSongTitle = songItem.getTitle();
            songIntent.putExtra("song_id", songItem.getId());
            activity.startService(songIntent);
            CommonUtils.trackScreen(activity, songItem);
        }
    }

    /**
     * Shows the content when at least one section exists, otherwise shows a "no data" message with
     * the retry button hidden, since an empty result is not an error.
     */
    private void showSections(final HashMap<String, List<MediaItem>> sections) {

        progressBar.setVisibility(View.GONE);
        if (sections != null && sections.size() > 0) {
            parentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            CategoryAdapter categoryAdapter = new CategoryAdapter(activity, sections, false, new CategoryAdapter.OnCategoryCardClickListener() {
                @Override
                public void onCardSelect(CategoryAdapter.CategoryViewHolder holder, RecyclerView.ViewHolder card, int cardPosition, int sectionPosition, final MediaItem item) {

                    if (item instanceof EpisodeItem) {

                        final EpisodeItem songItem = (EpisodeItem) item;
                        // Only episodes from the trending category get the dialog; its share
                        // action stores the episode and requests a short link, and the return
                        // skips playback. Every other card goes to openItem.
                        if (!TextUtils.isEmpty(songItem.getCategoryId()) && songItem.getCategoryId().equals(ServerConfig.urlCategoryId)) {
                            DialogHelper.showTrendingDialog(activity, songItem, new DialogHelper.ShareListener() {
                                @Override
                                public void onShare() {
                                    selectedSong = songItem;
                                    requestShareLink();
                                }
                            });
                            return;
                        }
                    }
                    openItem(item);
                }

                @Override
                public void onCardClick(CategoryAdapter.CategoryViewHolder holder, RecyclerView.ViewHolder card, int cardPosition, int sectionPosition, MediaItem item) {
                }
            });

            // A new adapter and layout manager are set on each render, replacing those from the
            // previous run.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));
            recyclerView.setAdapter(categoryAdapter);

        } else {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);
        }

    }


    /**
     * Must run before initLayout, because initLayout and every callback use the fields bound here;
     * all clickable views send their clicks to onClick.
     */
    @SuppressLint("WrongViewCast")
    private void bindViews(View parent) {
        progressBar = parent.findViewById(R.id.progressBar);
        recyclerView = parent.findViewById(R.id.recycler_main);
        PageTopView pageTopView = parent.findViewById(R.id.page_top_view);
        bottomView = parent.findViewById(R.id.page_bottom_view);
        parentLayout = parent.findViewById(R.id.ll_parent);
        errorView = parent.findViewById(R.id.error_view);
        liveHeader = parent.findViewById(R.id.ll_live_header);
        liveImage = parent.findViewById(R.id.live_audio_image);
        TextView headerText = parent.findViewById(R.id.text_header_name);
        headerSubtitle = parent.findViewById(R.id.text_header_sub);
        playButton = parent.findViewById(R.id.btn_play);
        facebookButton = parent.findViewById(R.id.btn_facebook);
        twitterButton = parent.findViewById(R.id.btn_twitter);
        youtubeButton = parent.findViewById(R.id.btn_youtube);
        TextView frequencyText = parent.findViewById(R.id.frequency_name);
        frequencyDesc = parent.findViewById(R.id.frequency_des);
        moreButton = parent.findViewById(R.id.tv_frequency_more);
        playLiveButton = parent.findViewById(R.id.btn_play_live);
        player = parent.findViewById(R.id.exoPlayer);
        fullScreenContainer = parent.findViewById(R.id.fl_full_screen_video);
        smallPlayerContainer = parent.findViewById(R.id.fl_exo_player_small);
        fullImage = parent.findViewById(R.id.image_full);
        liveHeaderImage = parent.findViewById(R.id.img_live_header);
        frequencyLayout = parent.findViewById(R.id.ll_frequency);
        infoLayout = parent.findViewById(R.id.ll_info);
        privacyText = parent.findViewById(R.id.text_privacy);
        termsText = parent.findViewById(R.id.text_terms);

        playButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        playLiveButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        termsText.setOnClickListener(this);


    }

    /**
     * Fills the header from the live item: the title goes to the header subtitle, currentTitle and
     * SongService.currentSongTitle, and the image is loaded with Glide into liveImage.
     */
    private void showNowPlaying(MediaItem baseModel) {

        String songTitle = activity.getString(R.string.app_name);
        Logger.log("home123_baseModel", String.valueOf(baseModel));
        String channelLogo = "";
        if (baseModel instanceof EpisodeItem) {
            EpisodeItem songItem = (EpisodeItem) baseModel;
            Logger.log("home123_live_model", String.valueOf(songItem));
            // The image is preferred; a null, empty or literal "null" string falls through to the
            // thumbnail under the same test, and if both fail channelLogo stays empty.
            if ((songItem.getImage() != null && !songItem.getImage().equals(""))
                    && (!songItem.getImage().equals("null"))) {

                channelLogo = songItem.getImage();

            } else if ((songItem.getThumbnail() != null && !songItem.getThumbnail().equals(""))
                    && (!songItem.getThumbnail().equals("null"))) {

                channelLogo = songItem.getThumbnail();

            }

            // Any non-episode item, including null, keeps the app name as the title.
            songTitle = songItem.getTitle().trim();
        }

        currentTitle = songTitle;
        SongService.currentSongTitle = songTitle;
        headerSubtitle.setText(songTitle);
        String imageUrl = channelLogo;
        // A value without "http" is treated as a relative path and prefixed with the fixed image
        // host, e.g. "img/a.jpg" becomes that host plus "img/a.jpg"; an empty channelLogo becomes
        // the bare host path.
        if (imageUrl != null) {
            if (!imageUrl.contains("http")) {
                imageUrl = "https://admango.cdn.mangomolo.com/analytics/" + imageUrl;
            }
            if (!imageUrl.contains("https") && imageUrl.contains("http")) {
                imageUrl = imageUrl.replace("http", "https");
            }
        }
        Logger.log("home123_image_url", String.valueOf(imageUrl));
        Logger.log("errorooo123_", String.valueOf(activity));
        Glide.with(activity).load(imageUrl)
                .apply(Logger.getImageOptions())
                .into(liveImage);
    }
    private void initLayout() {

        // Sets the header to its live layout: the full image and info block hidden, the live
        // header image shown and the frequency row centered vertically.
        fullImage.setVisibility(View.GONE);
        liveHeaderImage.setVisibility(View.VISIBLE);
        frequencyLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setVisibility(View.GONE);

        Logger.log("notification1234_", String.valueOf(activity.notificationType));
        Logger.log("notification1234_mParam1", String.valueOf(songId));
        // The activity's notificationType decides what starts at once: 2 plays the live audio
        // stream, 3 plays the episode whose id came in as param1, any other value plays nothing.
        if (activity.notificationType == 2) {
            playLiveStream();
        } else if (activity.notificationType == 3) {
            // Start the Song service
            Intent songIntent = new Intent(activity, SongService.class);
            songIntent.putExtra("song_id", songId);
            activity.startService(songIntent);

        }
        // Marks the live tab as selected in the bottom bar; onResume repeats this.
        bottomView.setSelected(bottomView.liveButton);

        // The player is initialized before any data is requested, so startVideoPlayback can use it
        // once the live button appears.
        player.initialize();
        loadHomeData();
    }

    // getting the settings
    private void fetchSettings() {

        String settingsUrl = "https://admin.mangomolo.com/analytics/index.php/plus/settings"
                + "?key=" + ServerConfig.urlKey
                + "&user_id=" + ServerConfig.urlUserId;


        // A still-running task is cancelled so a retry does not run two chains at once; the cancel
        // flag allows interrupting the running work.
        if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            currentTask.cancel(true);
        }
        currentTask = new UrlLoadTask(activity, 11011, settingsUrl, null, settingsCallback).execute();

    }

    /**
     * Entry point for the first load and for every retry; it must create the new sections map
     * before the chain starts, since the section callbacks put into it.
     */
    private void loadHomeData() {

        Logger.log("home123_url_getHomeData", "getHomeData");
        progressBar.setVisibility(View.VISIBLE);
        sections = Maps.newHashMap();
        fetchSettings();


    }

    private void playLiveStream() {

        Intent songIntent = new Intent(activity, SongService.class);
        // "play_live" is passed in place of a real song id to ask SongService for the live stream.
        songIntent.putExtra("song_id", "play_live");
        activity.startService(songIntent);

    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void startVideoPlayback() {

        // Stops the audio service and hides the bottom mini player before the video starts, so
        // only one stream plays.
        Intent songIntent = new Intent(activity, SongService.class);
        activity.stopService(songIntent);

        bottomView.playerLayout.setVisibility(View.GONE);
        Logger.log("liveVideo123_", String.valueOf(playbackUrl));

        liveHeader.setVisibility(View.GONE);
        player.setVisibility(View.VISIBLE);
        // Forcing landscape is what moves the player into the full-screen container, through
        // onConfigurationChanged.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        if (!playbackUrl.contains("https") && playbackUrl.contains("http")) {
            playbackUrl = playbackUrl.replace("http", "https");
        }

        player.play(Uri.parse(playbackUrl), null);



        player.setOnBackListener(new CustomExoPlayer.OnBackListener() {
            @Override
            public void onBack() {
                exitFullScreen();
            }
        });


        // The player's full-screen button toggles orientation: portrait requests landscape and
        // anything else requests portrait; onConfigurationChanged then moves the player.
        player.setOrientationListener(new CustomExoPlayer.OrientationListener() {
            @Override
            public void onOrientationChange(ImageView exoFull) {

                int orientName = activity.getResources().getConfiguration().orientation;
                if (orientName == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                }
            }
        });


    }

    private void requestShareLink() {

        // Does nothing unless an episode was chosen from the trending dialog, because
        // shareCallback reads selectedSong in onStart.
        if (selectedSong != null) {

            String url = "https://admin.mangomolo.com/analytics/index.php/endpoint/shorten_url/generate"
                    + "?key=" + ServerConfig.urlKey + "&user_id=" + ServerConfig.urlUserId
                    + "&app_id=" + ServerConfig.urlAppId;

            // Cancels a running task, which may be a step of the home chain if the user shares
            // before loading has finished.
            if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                currentTask.cancel(true);
            }
            Logger.log("share123_", String.valueOf(url));
            currentTask = new UrlLoadTask(activity, 11111, url, null, shareCallback).execute();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void exitFullScreen() {

        // player is null until bindViews has run; otherwise this restores the header, stops and
        // hides the video, and returns to portrait, which in turn moves the player back through
        // onConfigurationChanged.
        if (player != null) {
            liveHeader.setVisibility(View.VISIBLE);
            player.stop();
            player.setVisibility(View.GONE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private UrlLoadTask.Callback shareCallback = new UrlLoadTask.Callback() {

        // Working values for one share: onStart builds shareUrl and articleId, getRequestBody
        // sends them, onResponse fills success and shortLink, and onSuccess reads them. They live
        // on the callback object, so they carry over to the next share.
        String success = "", shortLink = "", shareUrl = "", baseUrl = "https://station.example/", shareTitle, channelAlias = "";
        String articleId = "";
        private ProgressDialog progressDialog;

        public void onStart() {
            channelAlias = activity.getString(R.string.channel_alias);
            activity.getString(R.string.share_post_fix);
            articleId = selectedSong.getId();
            shareTitle = selectedSong.getTitle();
            if (shareTitle != null) {
                // The characters are replaced in this order, so a double quote becomes an
                // apostrophe, then a space, then a hyphen; for example " Hi there! " trims to "Hi
                // there!", then becomes "Hi there " and finally "Hi-there-".
                shareTitle = shareTitle.trim();
                shareTitle = shareTitle.replace('\\', '-');
                shareTitle = shareTitle.replace('"', '\'');
                shareTitle = shareTitle.replace('%', ' ');
                shareTitle = shareTitle.replace('\'', ' ');
                shareTitle = shareTitle.replace('/', ' ');
                shareTitle = shareTitle.replace('!', ' ');
                shareTitle = shareTitle.replace('(', ' ');
                shareTitle = shareTitle.replace(')', ' ');
                shareTitle = shareTitle.replace('.', '-');
                shareTitle = shareTitle.replace('#', ' ');
                shareTitle = shareTitle.replace('*', ' ');
                shareTitle = shareTitle.replace('&', '-');
                shareTitle = shareTitle.replace('$', ' ');
                shareTitle = shareTitle.replace('+', '-');
                shareTitle = shareTitle.replace('=', ' ');
                shareTitle = shareTitle.replace(';', ' ');
                shareTitle = shareTitle.replace(':', ' ');
                shareTitle = shareTitle.replace('?', ' ');
                shareTitle = shareTitle.replace(',', ' ');
                shareTitle = shareTitle.replace('<', ' ');
                shareTitle = shareTitle.replace('>', ' ');
                shareTitle = shareTitle.replace(' ', '-');
            }
            // For an alias "live" and article id "42" this gives baseUrl + "live?article_id=42",
            // which is sent as the full_url to be shortened.
            shareUrl = baseUrl
                    + channelAlias
                    + "?article_id=" + articleId;
            Logger.log("share123_", String.valueOf(shareUrl));


            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("تحميل");
            progressDialog.show();


        }

        public void onResponse(String result) {
            Logger.log("share123_ssss", String.valueOf(result));
            try {
                JSONObject jObject = new JSONObject(result);
                if (jObject.has("success")) {
                    success = jObject.getString("success");
                }


                if (jObject.has("data")) {
                    JSONObject dataObject = jObject.getJSONObject("data");
                    if (dataObject.has("full_shorten_link")) {
                        shortLink = dataObject.getString("full_shorten_link");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RequestBody getRequestBody() {

            // Built from the values set in onStart, so this body is only correct when onStart runs
            // first.
            MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("full_url", shareUrl)
                    .addFormDataPart("news_id", articleId)
                    .addFormDataPart("device", "Android")
                    .addFormDataPart("platform", "App");
            return formBuilder.build();
        }

        public void onError(String reason) {


            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
        }

        public void onSuccess() {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The link is shared only when the server said "yes" and returned a non-empty short
            // link; the shared text is the episode title, a newline, then the link.
            if (success.equals("yes") && !TextUtils.isEmpty(shortLink)) {
                CommonUtils.shareText(activity, "", selectedSong.getTitle() + "\n" + shortLink);
            } else {
                Toast.makeText(activity, activity.getString(R.string.str_error_unknown), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };

    @Override
    public void onPause() {
        // Stopping video here means leaving the screen never keeps video running; the bottom bar's
        // player resources are also released, and onResume refreshes its state.
        exitFullScreen();
        bottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the mini player to match the audio service, whose state may have changed while
        // the fragment was paused.
        bottomView.refreshPlayerState();
        bottomView.setSelected(bottomView.liveButton);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        // bindViews must come first, because initLayout reads the bound views and starts loading.
        bindViews(view);
        initLayout();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment assumes its host is MainActivity; any other host makes this cast throw.
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            songId = getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }


    @SuppressLint("SourceLockedOrientationActivity")
    public boolean handleBackPress() {
        int orientation = activity.getResources().getConfiguration().orientation;
        // In landscape the back press is consumed and turns the screen to portrait, which ends the
        // video through onConfigurationChanged; in portrait false lets the caller handle back as
        // usual.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onClick(View v) {

        // Stays null for the play buttons and when a social app opened directly, so the
        // startActivity at the end runs only for cases that built an intent.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_play:
                SongService.currentSongTitle = currentTitle;
                playLiveStream();
                break;


            case R.id.btn_facebook:

                String facebookUrl = CommonUtils.getFacebookUrl(activity, activity.getString(R.string.link_facebook));
                Logger.log("facebook123_", String.valueOf(facebookUrl));
                // When the installed app opens the page the case ends here; otherwise the same
                // link is opened with a plain view intent.
                if (CommonUtils.openAppIfInstalled(activity, "com.facebook.katana", facebookUrl)) {
                    break;
                }

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(activity.getString(R.string.link_facebook)));
                break;


            case R.id.btn_twitter:
                if (CommonUtils.openAppIfInstalled(activity, "com.twitter.android", activity.getString(R.string.link_twitter))) {
                    break;
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(activity.getString(R.string.link_twitter)));
                break;


            case R.id.btn_youtube:
                if (CommonUtils.openAppIfInstalled(activity, "com.instagram.android", activity.getString(R.string.link_instagram))) {
                    break;
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(activity.getString(R.string.link_instagram)));
                break;


            // These cases reopen MainActivity with a fragment code: 8 for the frequency details,
            // 27 for the privacy or terms page named by media_id.
            case R.id.tv_frequency_more:
                intent = new Intent(activity, MainActivity.class);
                intent.putExtra("req_frag", 8);
                break;


            case R.id.text_privacy:
                intent = new Intent(activity, MainActivity.class);
                intent.putExtra("req_frag", 27);
                intent.putExtra("media_id", activity.getString(R.string.menu_privacy_policy));

                break;

            case R.id.text_terms:
                intent = new Intent(activity, MainActivity.class);
                intent.putExtra("req_frag", 27);
                intent.putExtra("media_id", activity.getString(R.string.menu_terms_condition));
                break;


            case R.id.btn_play_live:
                startVideoPlayback();
                break;


            default:
                break;
        }

        // Uses the fragment's startActivity, unlike openItem, which launches through the activity.
        if (intent != null) {
            startActivity(intent);
        }


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("configure123_", String.valueOf(newConfig.orientation));
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                // A view can only have one parent, so the player is removed from its current
                // container before being added to the full-screen one; window flags then switch to
                // full screen.
                fullScreenContainer.setVisibility(View.VISIBLE);
                ((ViewGroup) player.getParent()).removeView(player);
                fullScreenContainer.addView(player);
                player.fullScreenButton.setImageResource(R.drawable.ic_shrink_svg);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                break;

            default:

                // Any non-landscape orientation restores the window, moves the player back into
                // the small container and calls exitFullScreen, so turning back to portrait also
                // stops the video.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                ((ViewGroup) player.getParent()).removeView(player);
                smallPlayerContainer.addView(player);
                fullScreenContainer.setVisibility(View.GONE);
                player.fullScreenButton.setImageResource(R.drawable.ic_expand_svg);
                exitFullScreen();
                break;

        }
    }
}
