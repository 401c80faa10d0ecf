/*
 * Shows one audio show's detail screen and lets the user play its items, favorite it, rate it and
 * share it. newInstance stores the show id and the data type as arguments. onCreate reads them,
 * and onCreateView binds the views and calls loadContent, which sends the detail request.
 * showCallback parses the reply into the show field and hands it to bindShow, which fills the
 * header and passes podcasts and related shows to showSections. Toggling favorite, rating and
 * sharing all read that same show field, so they only do anything once a load has succeeded.
 * Detail loads and share requests share the single loadTask field.
 */
package com.my.tv.startfmmobile.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.google.common.collect.Maps;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.MyApplication;
import com.my.tv.startfmmobile.adapter.CategoryAdapter;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.utils.DialogHelper;
import com.my.tv.startfmmobile.utils.SpaceItemDecoration;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.model.ArticleItem;
import com.my.tv.startfmmobile.model.AudioItems;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.model.User;
import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.startfmmobile.config.JsonParser;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the share buttons and the add-to-list text; onClick tells them apart by
 * view id.
 */
public class ShowDetailFragment extends Fragment implements View.OnClickListener {
    private PageBottomView pageBottomView;
    private MainActivity activity;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private LinearLayout contentLayout, socialLayout;
    private RecyclerView recyclerView;
    private PageTopView pageTopView;
    private ImageView showImage;
    private TextView nameText, descriptionText, addToListText;
    private ImageView shareAllButton, whatsappButton, twitterButton, facebookButton;
    private RatingBar ratingBar;
    /**
     * Holds the last parsed show. It is null until a detail load succeeds, and toggleFavorite,
     * rateShow and shareShow do nothing while it is null.
     */
    private AudioItems show;
    /**
     * Rebuilt on each bindShow call, keyed by localized section title. It is a HashMap, so it
     * keeps no insertion order.
     */
    private HashMap<String, List<MediaItem>> sectionsMap;
    private String showId = "";
    /**
     * Stays empty when no user is signed in, and is then sent as an empty channel_userid in the
     * detail URL.
     */
    private String userId = "";
    /**
     * Set from the show's first category in bindShow; audio items opened before that log an empty
     * genre in their screen title.
     */
    private String genreName = "";
    private FrameLayout adContainer;
    /**
     * Chooses the selected bottom tab in loadContent and onResume, and is forwarded to article
     * screens opened from this one.
     */
    private int dataType;
    /**
     * Used both by detail loads and by share requests, so starting either one cancels the other if
     * it is still running.
     */
    private AsyncTask<Void, Void, Integer> loadTask;

    /**
     * The bundle keys must match the ones onCreate reads; a missing show id leaves showId null,
     * and requestShowDetail then skips the request.
     */
    public static ShowDetailFragment newInstance(String showId, int type) {
        ShowDetailFragment fragment = new ShowDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("show_id", showId);
        bundle.putInt("data_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already run by now, so activity, showId and dataType are set before
        // loadContent reads them.
        View view = inflater.inflate(R.layout.fragment_show_detail, container, false);
        bindViews(view);
        // Views must be bound first, because loadContent and the request callbacks use the view
        // fields right away.
        loadContent();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast to MainActivity means this fragment only works when hosted by that activity.
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            showId = getArguments().getString("show_id");
            dataType = getArguments().getInt("data_type");
        }
    }

    /**
     * Flips the show's favorite state on screen at once and then posts the change. onError undoes
     * the flip, and a reply carrying an "error" key signs the user out.
     */
    private void toggleFavorite(AudioItems show) {
        if (show != null) {
            // The show id and the token are captured here because getRequestBody reads them later,
            // when the form is built.
            String categoryId = show.getId();
            // get the auth token from user
            User user = MyApplication.getInstance().getComponent().getUser();
            if (user != null) {
                String token = user.getToken();
                // The label and the stored status switch to the opposite before the request is
                // sent. A status of "1" means the show is in the list, so the label now offers "add".
                if (show.getFavoriteStatus() != null && show.getFavoriteStatus().equals("1"))
                    addToListText.setText(activity.getString(R.string.str_add_to_my_list));
                else
                    addToListText.setText(activity.getString(R.string.str_remove_from_my_list));
                // For example, status "1" becomes "0" and the label now offers adding; a null or
                // any other status becomes "1".
                show.setFavoriteStatus("1".equals(show.getFavoriteStatus()) ? "0" : "1");

                // The key, user id and app id from ServerConfig go both in the query string and in
                // the form fields.
                String url = "https://admin.media-platform.example/analytics/index.php/endpoint/channel_users/favorite_shows?key=" + ServerConfig.urlKey
                        + "&user_id=" + ServerConfig.urlUserId + "&app_id=" + ServerConfig.urlAppId;
                // The request body comes from getRequestBody below, and the result is handled by
                // the callback methods in this anonymous class.
                new UrlLoadTask(activity, 11111, url, null, new UrlLoadTask.Callback() {
                    boolean hasError;

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.log("rate123_", String.valueOf(response));
                        try {
                            // Only the presence of an "error" key matters. If the reply is not
                            // valid JSON, the exception is printed and hasError stays false, so
                            // the user stays signed in.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("error")) {
                                hasError = true;
                            } else if (jsonObject.has("success")) {
                                jsonObject.getString("success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public HashMap<String, String> getHeaders() {
                        return null;
                    }


                    @Override
                    public void onError(String message) {
                        // Nothing changed on the server, so the label and status switch back.
                        show.setFavoriteStatus("1".equals(show.getFavoriteStatus()) ? "0" : "1");
                        // For example, after the status went from "0" to "1" here and the request
                        // fails, it becomes "0" again and the label goes back to offering "add".
                        addToListText.setText(activity.getString("1".equals(show.getFavoriteStatus())
                                ? R.string.str_remove_from_my_list : R.string.str_add_to_my_list));
                        // The message shown is the one UrlLoadTask passes in.
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess() {
                        // the server rejected the token: sign the user out and ask to sign in again
                        if (hasError) {
                            // Saving an empty User clears the stored id, so later getUser()
                            // calls return null until the user signs in again.
                            MyApplication.getInstance().getComponent().saveUser(new User());
                            DialogHelper.showSignInDialog(activity);
                        }
                    }

                    @Override
                    public RequestBody getRequestBody() {
                        // create form with parameter data
                        MultipartBody.Builder builder = new MultipartBody.Builder();
                        // Sends the token as a form field named X-API-KEY rather than as a header,
                        // since getHeaders returns null. fav_type is always "1" for shows.
                        builder.setType(MultipartBody.FORM);
                        builder.addFormDataPart("key", ServerConfig.urlKey);
                        builder.addFormDataPart("user_id", ServerConfig.urlUserId);
                        builder.addFormDataPart("X-API-KEY", token);
                        builder.addFormDataPart("category_id", categoryId);
                        builder.addFormDataPart("fav_type", "1");


                        // return form body object
                        return builder.build();
                    }


                }).execute();
            } else {
                // A user who is not signed in gets the sign-in dialog, and nothing changes on
                // screen.
                DialogHelper.showSignInDialog(activity);
            }
        }
    }

    /**
     * Builds the show detail URL for one page and season and starts the load. Every caller in this
     * fragment asks for page 1 with an empty season.
     */
    private void requestShowDetail(int page, String selectedSeasonId, String showId) {
        Logger.log("home123_url_shows_category_id", String.valueOf(showId));

        // An empty or null season is sent as "0".
        if (TextUtils.isEmpty(selectedSeasonId))
            selectedSeasonId = "0";

        // With no show id, no request is sent, and the screen stays in whatever state it was in.
        if (TextUtils.isEmpty(showId))
            return;

        String url = "https://admin.media-platform.example/analytics/index.php/nand?key=" + ServerConfig.urlKey + "&user_id=" + ServerConfig.urlUserId + "&app_id=" + ServerConfig.urlAppId +
                "&scope=audio&action=show&cast=yes&need_ordered_audios=yes&show_id=" + showId + "&season=" + selectedSeasonId
                + "&p=" + page + "&limit=1000&cast=1&times=yes&need_ordered_audios=yes&channel_userid=" + userId + "&need_avg_rating=yes&all_fav_types_in_show_audios=yes";
        Logger.log("showdetail123_url", String.valueOf(url));


        // Cancelling with interrupt also stops a share request that is still running, since it
        // uses the same field.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
        // The reply is handled by showCallback, which fills the show field and then binds it.
        if (url != null)
            loadTask = new UrlLoadTask(activity, 11011, url, null, showCallback).execute();
    }

    /***
     * Opens a media item.
     *
     * @param item a media item
     */
    private void openItem(MediaItem item) {
        // Articles open in a new MainActivity with req_frag 10, carrying the article id and this
        // screen's data type. Audio items are played through SongService instead, and any other
        // item type is ignored.
        if (item instanceof ArticleItem) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("req_frag", 10);

            // put media id
            ArticleItem articleItem = (ArticleItem) item;
            intent.putExtra("media_id", articleItem.getId());
            // put the origin data type
            intent.putExtra("data_type", dataType);

            // start new activity
            activity.startActivity(intent);
        } else if (item instanceof AudioItems.AudioItem) {
            AudioItems.AudioItem audioItem = (AudioItems.AudioItem) item;
            Intent intent = new Intent(activity, SongService.class);
            // The static title is set before the service starts, so the service can read it when
            // it handles the intent.
            SongService.currentSongTitle = audioItem.getTitle();
            intent.putExtra("song_id", audioItem.getId());
            activity.startService(intent);
            // The screen title joins source, show title, genre and episode title with " - ". It is
            // logged to analytics as both the current screen and a view_item event.
            String screenTitle = ServerConfig.getSourceName() + " - " + audioItem.getShowTitle() + " - " + genreName + " - " + audioItem.getTitle();
            Logger.log("screen1234_video", String.valueOf(screenTitle));
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(
                    activity, screenTitle, null);

            Bundle selectedItem = new Bundle();
            selectedItem.putString("item_category", "screen");
            selectedItem.putString("item_name", screenTitle);
            FirebaseAnalytics.getInstance(activity).logEvent("view_item", selectedItem);

        }
    }

    /**
     * Handles the detail load: it shows a spinner on start, parses in onResponse, binds in
     * onSuccess, and shows the error view with a retry button in onError.
     */
    private UrlLoadTask.Callback showCallback = new UrlLoadTask.Callback() {
        @Override
        public void onStart() {
            // The content is hidden while loading, so an earlier show's data is not shown next to
            // a spinner.
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response) {
            Logger.log("show21211_ssss", String.valueOf(response));
            // Stores the parsed show in the field; onSuccess then reads it from there rather than
            // from the response text.
            show = JsonParser.parseShow(response);
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }


        @Override
        public void onError(String message) {
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            // Retry repeats the first request: page 1, with an empty season that requestShowDetail
            // turns into "0".
            errorView.messageText.setText(message);
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestShowDetail(1, "", showId);
                }
            });
        }

        @Override
        public void onSuccess() {
            Logger.log("showdetail123_onSuccess", "onSuccess");
            // bindShow ignores a null show, so a reply that parsed to null leaves the spinner
            // showing.
            bindShow(show);
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    /**
     * Posts the rating bar's current value for this show. Unlike toggleFavorite, it changes
     * nothing on screen first, so a failed request only shows a toast.
     */
    private void rateShow(final AudioItems
                                  show) {
        if (show != null) {
            // get the auth token from user
            User user = MyApplication.getInstance().getComponent().getUser();
            if (user != null) {
                String token = user.getToken();
                String ratedId = show.getId();
                // The float is sent as text, for example 3.5 stars becomes "3.5" and 4 stars
                // becomes "4.0".
                String rateValue = String.valueOf(ratingBar.getRating());
                String url = "https://admin.media-platform.example/analytics/index.php/endpoint/channel_users/rate?key=" + ServerConfig.urlKey
                        + "&user_id=" + ServerConfig.urlUserId + "&app_id=" + ServerConfig.urlAppId;
                Logger.log("rate123_video_id", String.valueOf(ratedId));
                Logger.log("rate123_rating", String.valueOf(rateValue));
                new UrlLoadTask(activity, 11111, url, null, new UrlLoadTask.Callback() {
                    boolean hasError;

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.log("rate123_", String.valueOf(response));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("error")) {
                                hasError = true;
                            } else if (jsonObject.has("success")) {
                                jsonObject.getString("success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public HashMap<String, String> getHeaders() {
                        return null;
                    }


                    @Override
                    public void onError(String message) {
                        // The rating bar keeps the value the user picked even though the server
                        // did not store it.
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess() {
                        // the server rejected the token: sign the user out and ask to sign in again
                        if (hasError) {
                            // Same sign-out as in toggleFavorite: the stored user is replaced by
                            // an empty one, and the sign-in dialog opens.
                            MyApplication.getInstance().getComponent().saveUser(new User());
                            DialogHelper.showSignInDialog(activity);
                        }
                    }

                    @Override
                    public RequestBody getRequestBody() {
                        // create form with parameter data
                        MultipartBody.Builder builder = new MultipartBody.Builder();
                        builder.setType(MultipartBody.FORM);
                        builder.addFormDataPart("key", ServerConfig.urlKey);
                        builder.addFormDataPart("user_id", ServerConfig.urlUserId);
                        builder.addFormDataPart("X-API-KEY", token);
                        builder.addFormDataPart("rated_id", ratedId);
                        builder.addFormDataPart("rate_value", rateValue);
                        // rate_type "1" is sent for every show rating posted here.
                        builder.addFormDataPart("rate_type", "1");


                        // return form body object
                        return builder.build();
                    }


                }).execute();
            } else {
                DialogHelper.showSignInDialog(activity);
            }


        }
    }

    /**
     * Shows one list per map entry, or a "no data" message when the map is null or empty.
     */
    private void showSections(HashMap<String, List<MediaItem>> sectionMap) {
        // A podcast list that is present but empty still adds an entry, so the content is shown
        // even if it has no cards.
        if (sectionMap != null && sectionMap.size() > 0) {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // show lists for each section
            CategoryAdapter adapter = new CategoryAdapter(activity, sectionMap, true, new CategoryAdapter.OnCategoryCardClickListener() {
                @Override
                public void onCardSelect(CategoryAdapter.CategoryViewHolder outerHolder, RecyclerView.ViewHolder innerHolder, int cardPosition, int sectionPosition, MediaItem mediaItem) {
                    // Only the select callback opens an item; onCardClick is left empty.
                    openItem(mediaItem);
                }

                @Override
                public void onCardClick(CategoryAdapter.CategoryViewHolder outerHolder, RecyclerView.ViewHolder innerHolder, int cardPosition, int sectionPosition, MediaItem mediaItem) {

                }
            });
            // A new layout manager and adapter are set on each bind, replacing the ones from any
            // earlier load.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
        } else {
            // The retry button is hidden here, unlike in a load error, because a fresh request
            // would return the same empty show.
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);

        }
    }

    /**
     * Looks up every view once and wires the listeners. It must run before loadContent and before
     * any callback touches these fields.
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_main);
        pageTopView = view.findViewById(R.id.page_top_view);
        contentLayout = view.findViewById(R.id.ll_parent);
        pageBottomView = view.findViewById(R.id.page_bottom_view);
        errorView = view.findViewById(R.id.error_view);
        showImage = view.findViewById(R.id.show_detain_image);
        nameText = view.findViewById(R.id.text_name);
        descriptionText = view.findViewById(R.id.text_description);
        whatsappButton = view.findViewById(R.id.btn_whatsapp);
        twitterButton = view.findViewById(R.id.btn_twitter);
        facebookButton = view.findViewById(R.id.btn_facebook);
        socialLayout = view.findViewById(R.id.ll_social);
        adContainer = view.findViewById(R.id.fl_social_adtv);
        addToListText = view.findViewById(R.id.text_add_to_list);
        shareAllButton = view.findViewById(R.id.btn_share_all);
        ratingBar = view.findViewById(R.id.rating_bar);

        // The item decoration is added once per view creation, so the spacing does not stack up
        // when adapters are replaced.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));
        whatsappButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        addToListText.setOnClickListener(this);
        shareAllButton.setOnClickListener(this);

        // When the activity was opened from a notification, MainActivity is started with req_frag
        // 3 before finishing, so the user lands back inside the app.
        pageTopView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.fromNotification) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("req_frag", 3);
                    activity.startActivity(intent);
                }
                activity.finish();
            }
        });
        // fromUser is false when bindShow calls setRating, so showing the server average does not
        // post a rating back; only touches by the user reach rateShow.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    Logger.log("rate123_1111", String.valueOf(rating));
                    rateShow(show);
                }
            }
        });
        // The ad container is always shown and the social row always hidden, whatever show is
        // loaded.
        adContainer.setVisibility(View.VISIBLE);
        socialLayout.setVisibility(View.GONE);


    }

    /**
     * Fills the header from the parsed show, builds the section map, and logs the screen to
     * analytics. A null show leaves the screen unchanged.
     */
    private void bindShow(AudioItems show) {
        if (show != null) {
            sectionsMap = Maps.newHashMap();
            // Titles and descriptions are set only when the language is AR or EN and the matching
            // text is present; otherwise the views keep their layout text.
            String language = MyApplication.getInstance().getComponent().getLanguage();
            if (show.getTitleAr() != null && language.equalsIgnoreCase("AR")) {
                nameText.setText(show.getTitleAr());
            } else if (show.getTitleEn() != null && language.equalsIgnoreCase("EN")) {
                nameText.setText(show.getTitleEn());
            }
            if (show.getDescriptionAr() != null && language.equalsIgnoreCase("AR")) {
                descriptionText.setText(show.getDescriptionAr());
            } else if (show.getDescriptionEn() != null && language.equalsIgnoreCase("EN")) {
                descriptionText.setText(show.getDescriptionEn());
            }

            Logger.log("rate123_getRatings_avg", String.valueOf(show.getRatingsAvg()));
            // Skips both a missing value and the literal text "null". Other text that does not
            // parse sets zero stars, while "4.5" sets four and a half.
            if (show.getRatingsAvg() != null) {
                if (!show.getRatingsAvg().equalsIgnoreCase("null")) {
                    try {
                        ratingBar.setRating(Float.parseFloat(show.getRatingsAvg()));
                    } catch (Exception e) {
                        ratingBar.setRating(0);
                    }
                }
            }

            String imageUrl = "";
            // Takes the first image that is non-null, not empty and not the text "null", in the
            // order primary, secondary, tertiary.
            if (show.getPrimaryImage() != null && !show.getPrimaryImage().equals("") && !show.getPrimaryImage().equals("null")) {
                imageUrl = show.getPrimaryImage();
            } else if (show.getSecondaryImage() != null && !show.getSecondaryImage().equals("") && !show.getSecondaryImage().equals("null")) {
                imageUrl = show.getSecondaryImage();
            } else if (show.getTertiaryImage() != null && !show.getTertiaryImage().equals("") && !show.getTertiaryImage().equals("null")) {
                imageUrl = show.getTertiaryImage();
            }

            // relative image paths are served from the CDN
            if (!imageUrl.contains("http")) {
                // For example "uploads/show.jpg" gets the CDN prefix, while any value containing
                // "http", including https URLs, is used as it is.
                imageUrl = "https://cdn.media-platform.example/analytics/" + imageUrl;
            }

            Glide.with(activity)
                    .load(imageUrl)
                    .apply(Logger.getImageOptions())
                    .into(showImage);


            // Podcasts are added whenever the list exists, even if it is empty; related shows also
            // need at least one item.
            if (show.getPodcasts() != null) {
                List<MediaItem> items = new ArrayList<>();
                items.addAll(show.getPodcasts());
                sectionsMap.put(activity.getString(R.string.str_podcasts), items);
            }
            if (show.getRelatedShows() != null && show.getRelatedShows().size() > 0) {
                List<MediaItem> items = new ArrayList<>();
                items.addAll(show.getRelatedShows());
                sectionsMap.put(activity.getString(R.string.str_related_shows), items);
            }
            // Only status "1" counts as favorited; null or any other value offers "add to my
            // list".
            if (show.getFavoriteStatus() != null && show.getFavoriteStatus().equals("1")) {
                addToListText.setText(activity.getString(R.string.str_remove_from_my_list));
            } else {
                addToListText.setText(activity.getString(R.string.str_add_to_my_list));
            }
            // Runs after both sections are added, so the adapter sees the full map.
            showSections(sectionsMap);
            // genreName keeps its earlier value when the show has no categories.
            if (show.getCategories() != null && show.getCategories().size() > 0)
                genreName = show.getCategories().get(0).getName();
            // Uses the Arabic title whatever the app language is, and is reused for the screen
            // name and the view_item event.
            String screenTitle = ServerConfig.getSourceName() + " - " + show.getTitleAr() + " - " + genreName;
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(
                    activity, screenTitle, null);
            Logger.log("screen1234_show", String.valueOf(screenTitle));
            Bundle selectedShow = new Bundle();
            selectedShow.putString("item_category", "screen");
            selectedShow.putString("item_name", screenTitle);
            FirebaseAnalytics.getInstance(activity).logEvent("view_item", selectedShow);
        }
    }

    /**
     * Prepares the header and footer for this data type and starts the first detail request.
     */
    private void loadContent() {
        Logger.log("showdetail123_show_id", String.valueOf(showId));
        Logger.log("showdetail123_data_type", String.valueOf(dataType));

        pageTopView.backButton.setVisibility(View.VISIBLE);
        pageTopView.favoriteButton.setVisibility(View.GONE);


        // A signed-in user's id goes into the detail URL as channel_userid; with no user it stays
        // empty.
        User user = MyApplication.getInstance().getComponent().getUser();
        if (user != null) {
            userId = user.getId();
        }

        // 3 selects the live tab, 4 the programs tab, and 6 marks favorites with no bottom tab. Any
        // other value leaves the default selection.
        if (dataType == 3) {
            pageBottomView.setSelected(pageBottomView.liveButton);
        } else if (dataType == 4) {
            pageBottomView.setSelected(pageBottomView.programButton);

        } else if (dataType == 6) {
            pageTopView.favoriteButton.setSelected(true);
            pageBottomView.setSelected(null);
        }
        // Loads page 1 with an empty season, which requestShowDetail sends as "0".
        requestShowDetail(1, "", showId);


    }

    /**
     * All four share views lead to the same shortened-link share; only the add-to-list text
     * toggles the favorite.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share_all:
            case R.id.btn_whatsapp:
            case R.id.btn_facebook:
            case R.id.btn_twitter:
                shareShow();
                break;
            case R.id.text_add_to_list:
                Logger.log("adda1234_", "onClick");
                toggleFavorite(show);
                break;

        }
    }

    /**
     * Asks the server for a short link to the show's page; shareCallback builds the long URL and
     * shares the result.
     */
    private void shareShow() {

        if (show != null) {
            String url = "https://admin.media-platform.example/analytics/index.php/endpoint/shorten_url/generate?key=" + ServerConfig.urlKey + "&user_id=" + ServerConfig.urlUserId + "&app_id=" + ServerConfig.urlAppId;
            // This cancel also stops a detail load that is still running, since both use loadTask.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
                loadTask.cancel(true);
            Logger.log("share123_", String.valueOf(url));

            loadTask = new UrlLoadTask(activity, 11111, url, null, shareCallback).execute();
        }
    }


    /**
     * One instance serves every share on this screen, so its fields keep their values between
     * shares. getRequestBody reads shareUrl and showKey, which are set in onStart, so it depends
     * on onStart having run first.
     */
    private UrlLoadTask.Callback shareCallback = new UrlLoadTask.Callback() {
        String shareUrl = "";
        String shareStatus = "";
        String safeTitle;
        String channelAlias = "";
        String sharePostFix = "";
        String showKey = "";
        String shortLink = "";
        String baseUrl = "https://radio-portal.example/";
        private ProgressDialog progressDialog;

        @Override
        public void onStart() {
            // show is read without a null check here; shareShow only starts this request when show
            // is set.
            channelAlias = activity.getString(R.string.channel_alias);
            sharePostFix = activity.getString(R.string.share_post_fix);
            showKey = show.getId();
            safeTitle = show.getTitleAr();
            // make the title usable as a URL path segment
            if (safeTitle != null) {
                safeTitle = safeTitle.trim();
                // Each replace handles one character. A double quote first becomes an apostrophe,
                // then a space, and finally a dash. For example, "Morning Show (Live)" becomes
                // "Morning-Show--Live-".
                safeTitle = safeTitle.replace('\\', '-');
                safeTitle = safeTitle.replace('"', '\'');
                safeTitle = safeTitle.replace('%', ' ');
                safeTitle = safeTitle.replace('\'', ' ');
                safeTitle = safeTitle.replace('/', ' ');
                safeTitle = safeTitle.replace('!', ' ');
                safeTitle = safeTitle.replace('(', ' ');
                safeTitle = safeTitle.replace(')', ' ');
                safeTitle = safeTitle.replace('.', '-');
                safeTitle = safeTitle.replace('#', ' ');
                safeTitle = safeTitle.replace('*', ' ');
                safeTitle = safeTitle.replace('&', '-');
                safeTitle = safeTitle.replace('$', ' ');
                safeTitle = safeTitle.replace('+', '-');
                safeTitle = safeTitle.replace('=', ' ');
                safeTitle = safeTitle.replace(';', ' ');
                safeTitle = safeTitle.replace(':', ' ');
                safeTitle = safeTitle.replace('?', ' ');
                safeTitle = safeTitle.replace(',', ' ');
                safeTitle = safeTitle.replace('<', ' ');
                safeTitle = safeTitle.replace('>', ' ');
                safeTitle = safeTitle.replace(' ', '-');
            }
            // Joins the base URL, channel alias, post-fix string, show id and cleaned title with
            // slashes; this long URL is what the server shortens.
            shareUrl = baseUrl + channelAlias + "/" + sharePostFix + "/" + show.getId() + "/" + safeTitle;

            Logger.log("share123_", String.valueOf(shareUrl));

            // The dialog blocks the screen until onError or onSuccess dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("تحميل");
            progressDialog.show();
        }

        @Override
        public void onResponse(String response) {
            Logger.log("share123_ssss", String.valueOf(response));
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    // Only "success" and "data.full_shorten_link" are read; a JSON error just
                    // leaves the earlier values in place.
                    shareStatus = jsonObject.getString("success");
                }

                if (jsonObject.has("data")) {
                    JSONObject itemObject = jsonObject.getJSONObject("data");
                    if (itemObject.has("full_shorten_link")) {
                        shortLink = itemObject.getString("full_shorten_link");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onError(String message) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Sharing needs the status "yes" and a non-empty link; otherwise a generic error toast
            // is shown. The shared text is the Arabic title, a newline, then the short link.
            if (shareStatus.equals("yes") && !TextUtils.isEmpty(shortLink)) {
                CommonUtils.shareText(activity, "", show.getTitleAr() + "\n" + shortLink);
            } else {
                Toast.makeText(activity, activity.getString(R.string.str_error_unknown), Toast.LENGTH_LONG).show();
            }
        }


        @Override
        public RequestBody getRequestBody() {
            // create form with parameter data
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // The server receives the long URL and show id, with fixed device and platform labels.
            builder.addFormDataPart("full_url", shareUrl);
            builder.addFormDataPart("show_id", showKey);
            builder.addFormDataPart("device", "Android");
            builder.addFormDataPart("platform", "App");

            // return form body object
            return builder.build();
        }


    };

    @Override
    public void onPause() {
        // The bottom view is released before the fragment pauses.
        pageBottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the bottom view's player state when the fragment returns, then sets the same
        // tab selection loadContent made, keyed on dataType.
        pageBottomView.refreshPlayerState();
        if (dataType == 3) {
            pageBottomView.setSelected(pageBottomView.liveButton);
        } else if (dataType == 4) {
            pageBottomView.setSelected(pageBottomView.programButton);

        } else if (dataType == 6) {
            pageTopView.favoriteButton.setSelected(true);
            pageBottomView.setSelected(null);
        }
    }


}
