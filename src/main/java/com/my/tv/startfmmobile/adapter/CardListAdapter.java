/*
 * Binds a list of media items to cards that each show a title and an image loaded with Glide.
 * Title and image come from whichever of three item types the entry is, with fallbacks when the
 * main image is empty. Relative image paths are turned into full https addresses before loading.
 * Outside grid mode each inflated card gets a fixed width so that a set number of cards spans the
 * screen. Taps on the card body and on its action button go to two separate listener methods, each
 * given the holder, position and item.
 */
package com.my.tv.startfmmobile.adapter;

import ae.admedia.starfm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.model.ArticleItem;
import com.my.tv.startfmmobile.model.AudioItems;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.utils.CommonUtils;

import java.util.List;

/**
 * The cards of one section: a tap on the card is onCardSelect, a tap on its button onCardClick.
 * Outside grid mode each card is the screen width divided by cardsPerScreen.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<MediaItem> items;
    /**
     * Used only outside grid mode; for example, 2.5 on a 1080 px wide screen gives 432 px cards.
     */
    private float cardsPerScreen;
    private boolean gridMode;
    private OnCardClickListener listener;

    public interface OnCardClickListener {
        void onCardClick(RecyclerView.ViewHolder holder, int position, MediaItem item);

        void onCardSelect(RecyclerView.ViewHolder holder, int position, MediaItem item);
    }

    public CardListAdapter(Context context, List<MediaItem> items, float cardsPerScreen, String title, boolean gridMode, OnCardClickListener listener) {
        this.context = context;
        this.items = items;
        this.cardsPerScreen = cardsPerScreen;
        this.gridMode = gridMode;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_card, parent, false);
        if (!gridMode) {
            // Overwrites the width set by the layout; the int cast truncates, so 1000 px divided
            // by 3 gives 333 px.
            view.getLayoutParams().width = (int) (Logger.getScreenWidth(context) / cardsPerScreen);
        }
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position) {
        final MediaItem item = items.get(position);
        // Items of any other type keep an empty title and image path.
        String title = "";
        String imageUrl = "";
        if (item instanceof ArticleItem) {
            ArticleItem article = (ArticleItem) item;
            title = article.getName();
            // isEmpty also treats the literal text "null" as empty, so such an image falls back to
            // the default one.
            imageUrl = isEmpty(article.getImage()) ? article.getDefaultImage() : article.getImage();
        } else if (item instanceof EpisodeItem) {
            EpisodeItem episode = (EpisodeItem) item;
            title = episode.getTitle();
            imageUrl = isEmpty(episode.getImage()) ? episode.getThumbnail() : episode.getImage();
        } else if (item instanceof AudioItems.AudioItem) {
            AudioItems.AudioItem audio = (AudioItems.AudioItem) item;
            title = audio.getTitle();
            imageUrl = audio.getImage();
        }
        holder.titleText.setText(title);

        // relative image paths are served from the CDN
        if (imageUrl != null && !imageUrl.contains("http")) {
            // Runs for any path with no "http" anywhere in it, so "img/a.jpg" gets the fixed base
            // address put in front of it.
            imageUrl = "https://cdn.example/analytics/" + imageUrl;
        }
        if (imageUrl != null && !imageUrl.contains("https") && imageUrl.contains("http")) {
            imageUrl = imageUrl.replace("http", "https");
        }
        // The shared options show a placeholder while loading and an error image if the load
        // fails.
        Glide.with(context)
                .load(imageUrl)
                .apply(Logger.getImageOptions())
                .into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap on the card body reports onCardSelect, with the position the card had
                    // when it was bound.
                    listener.onCardSelect(holder, position, item);
                }
            }
        });
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the action button reports onCardClick, so the two listener methods tell
                    // the card body and its button apart.
                    listener.onCardClick(holder, position, item);
                }
            }
        });
    }

    private static boolean isEmpty(String text) {
        // Treats null, the empty text and the literal text "null" alike.
        return text == null || text.equals("") || text.equals("null");
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView titleText;
        private final ImageView actionButton;

        public CardViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.sub_image1);
            titleText = v.findViewById(R.id.card_title);
            actionButton = v.findViewById(R.id.btn_card_action);

            CommonUtils.setAntiAlias(titleText);
        }
    }
}
