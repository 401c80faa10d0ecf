/*
 * Shows a list of media items in a RecyclerView as cards with a square thumbnail, a title, an HTML
 * description and an optional date, plus a progress row for each LoadingItem in the list.
 * getItemViewType picks the row kind, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder reads an ArticleItem, EventItem, EpisodeItem or PodcastItem into an image URL,
 * title, description and date, then fills the card. The adapter keeps one selected position and
 * its holder; each click moves them and each bind re-applies the mark to the thumbnail before the
 * click goes on to the listener.
 */
package com.my.tv.startfmmobile.adapter;

import ae.admedia.starfm.R;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.model.ArticleItem;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.EventItem;
import com.my.tv.startfmmobile.model.LoadingItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.model.PodcastItem;
import com.my.tv.startfmmobile.utils.CommonUtils;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the caller's later edits to this list show up once RecyclerView is
     * notified.
     */
    private List<MediaItem> items;
    /**
     * Position of the last clicked card; -1 means nothing is selected, since no real position is
     * negative.
     */
    private int selectedPosition = -1;
    /**
     * Holder last given the selected mark, kept so the next click can clear it; null until the
     * first click.
     */
    private ArticleViewHolder selectedHolder = null;


    /**
     * Type codes returned by getItemViewType; onCreateViewHolder gives any type other than
     * ITEM_VIEW the progress row.
     */
    private static final int ITEM_LOADING = 1;
    private static final int ITEM_VIEW = 2;

    /**
     * Called for a tapped card with its holder, bound position and item, after the selection mark
     * has moved.
     */
    public interface OnItemClickListener {
        void onItemClick(ArticleViewHolder holder, int pos, MediaItem mi);
    }

    /**
     * Builds the inflater once from the given context for every row; the listener may be null, and
     * clicks then only move the selection.
     */
    public ArticleAdapter(Context context,
                          List<MediaItem> items,
                          boolean isGridView,
                          OnItemClickListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null because its size is read directly.
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id belongs to a slot in the list rather than to a
        // particular item.
        return i;
    }

    // We can use this method to change width and height of the child item as per our requirement.
    public void setItemWidth(View view, float dimen_ratio, int spacing_count){

        // For example, a screen 1080 pixels wide with 40 pixels of spacing and a ratio of 1 gives
        // a width of 1040, and the height takes the same value, so the view is square.
        int width = (int) ((Logger.getScreenWidth(context) - (int) Logger.getSpacing(context,
                spacing_count)) / dimen_ratio);
        // Edits the view's existing layout params in place, so the view must already have them, as
        // a child of an inflated layout does.
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = width;

        Logger.logValue("numberOfColumn123_final_width", String.valueOf(width));
    }

    @Override
    public int getItemViewType(int position) {
        // Only a LoadingItem gets the progress row; every other MediaItem gets a card, including
        // types that onBindViewHolder does not read.
        if (items.get(position) instanceof LoadingItem) {
            return ITEM_LOADING;
        } else {
            return ITEM_VIEW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == ITEM_VIEW) {
            // attachToRoot is false so that RecyclerView adds the row itself, while parent still
            // supplies its layout params.
            View row = inflater.inflate(R.layout.cardview_article, parent, false);
            vh = new ArticleViewHolder(row);
        } else {
            View view = inflater.inflate(R.layout.cardview_progressbar, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Progress rows hold nothing to bind, so only card holders are filled.
        if (holder instanceof ArticleViewHolder) {
            final ArticleViewHolder vh = (ArticleViewHolder) holder;

            final MediaItem item = items.get(position);
            // Starting from empty strings, an item of any other MediaItem type binds a blank card
            // with the date hidden.
            String imageUrl = "";
            String title = "";
            String description = "";
            String date = "";
            if(item instanceof ArticleItem){
                ArticleItem ei = (ArticleItem) item;
                // An image that is null, empty or the literal text "null" counts as missing and
                // falls back to the default image.
                if (ei.getImage() == null || ei.getImage().equals("") || ei.getImage().equals("null")){
                    imageUrl = ei.getDefaultImage();
                }else{
                    imageUrl = ei.getImage();
                }
                title = ei.getName();
                description = ei.getDescription();
                date = ei.getDate();
            }else if(item instanceof EventItem){
                EventItem ei = (EventItem) item;
                imageUrl = ei.getImage();
                title = ei.getTitle();
                description = ei.getDescription();
                date = ei.getDate();
            }else if(item instanceof EpisodeItem){
                EpisodeItem ei = (EpisodeItem) item;
                imageUrl = ei.getImage();
                title = ei.getSeriesTitle();
                description = ei.getDescription();
                String airDate = ei.getDate();

                /*::::::::::::::::::::::::::::::::::::::::::::::::
                    :::::::::::translate month name :::::::::::::
                    :::::::::::::::::::::::::::::::::::::::::::::::*/
                String monthName = Logger.formatDate(airDate,
                        "yyyy-MM-dd" , "MMMM");
                // The air date is read as yyyy-MM-dd twice: once for the month name alone, and
                // once for day, month and year.
                date = Logger.formatDate(airDate, "yyyy-MM-dd",
                        "dd MMMM yyyy");

                // Only the month word is swapped for CommonUtils.translateMonthName's result, so
                // day and year stay as formatted; the null check skips this when no date text came
                // back.
                if(date!= null && date.contains(monthName)){
                    date = date.replace(monthName,
                            CommonUtils.translateMonthName(monthName));
                }
            }else if(item instanceof PodcastItem){
                PodcastItem pi = (PodcastItem) item;
                if (pi.getImage()==null || pi.getImage().equals("") ||
                        pi.getImage().equals("null")){
                    imageUrl = pi.getFallbackImage();
                }else{
                    imageUrl = pi.getImage();
                }
                // Podcasts set no date, so the date row is hidden for them.
                title = pi.getTitle();
                description = pi.getDescription();
            }

            // The date shows only when it is neither empty nor the literal "null"; GONE also frees
            // the space it would take.
            if (!TextUtils.isEmpty(date) && !date.equals("null")) {
                vh.dateText.setVisibility(View.VISIBLE);
                vh.dateText.setText(date);
            } else {
                vh.dateText.setVisibility(View.GONE);
            }


            /*::::::::::::::::::::::::::::::::::::::::::::::::
                    :::::::::image view :::::::::::::::::::::
                    :::::::::::::::::::::::::::::::::::::::::::::::*/

            if (imageUrl!=null && !imageUrl.contains("http")){
                /*::::::::::::::::::::::::::::::::::::::::::::::::
                    ::::::::::: image url :::::::::::::::::::::::
                    :::::::::::::::::::::::::::::::::::::::::::::::*/
                imageUrl = "https://cdn.example/analytics/" + imageUrl;
            }

            if (imageUrl!=null && !imageUrl.contains("https") && imageUrl.contains("http")){
                //replace http with https
                imageUrl = imageUrl.replace("http", "https");
            }

            Logger.logValue("image123_url", "image_url");
            // Loading into the same ImageView replaces any earlier Glide request for it, so a
            // recycled card does not keep the previous item's image.
            Glide.with(context)
                    .load(imageUrl)
                    .apply(Logger.getImageOptions())
                    .into(vh.thumbnail);

            /*::::::::::::::::::::::::::::
            :::::::title name :::::::::::
            :::::::::::::::::::::::::::*/
            vh.nameText.setText(title);
            // The description is parsed as HTML, so its tags are rendered rather than shown as
            // text.
            vh.descriptionText.setText(Html.fromHtml(description));
            // A recycled holder takes the mark of the item it now shows, not of its last one.
            vh.thumbnail.setSelected(position == selectedPosition);
            // Rebinding the selected position also points selectedHolder at this holder, so the
            // next click clears the view that now shows it.
            if (position == selectedPosition) selectedHolder = vh;
            // A new listener is set on each bind and captures this bind's position and item.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old holder is unmarked before the new one is marked, so the earlier card
                    // loses its selection.
                    if (selectedHolder != null){
                        selectedHolder.thumbnail.setSelected(false);
                    }
                    selectedPosition = position;
                    selectedHolder = vh;
                    selectedHolder.thumbnail.setSelected(true);

                    // The listener runs after the selection update, so it already sees the new
                    // selected state.
                    if (listener != null) {
                        listener.onItemClick(vh, position, item);
                    }
                }
            });
        }
    }

    /**
     * Looks up the card's views once, when the row is created, so binding does not search the
     * layout again.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        private final TextView descriptionText;
        private final TextView dateText;
        private final ImageView thumbnail;

        public ArticleViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.sub_image1);
            nameText = v.findViewById(R.id.event_name);
            dateText = v.findViewById(R.id.event_date);
            descriptionText = v.findViewById(R.id.event_description);

            /*::::::::::::::::::::::::::
              Here we can modify the size of thumbnail of the image.
            *:::::::::::::::::::::::::*/
            setItemWidth(thumbnail, 1f, 20);
            // The thumbnail was first made square from the screen width with ratio 1 and 20
            // spacing units; anti-aliasing is then set on each text view.
            CommonUtils.setAntiAlias(nameText);
            CommonUtils.setAntiAlias(dateText);
            CommonUtils.setAntiAlias(descriptionText);
        }
    }

    /**
     * The progress row keeps no views, since nothing is bound into it.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }
}
