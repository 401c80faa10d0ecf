/*
 * Shows catch-up episodes and schedule slots in a RecyclerView as cards with a thumbnail, a title
 * and a start–end time, plus a progress row for each LoadingItem. onBindViewHolder reads an
 * EpisodeItem or ScheduleItem into an image URL, title and times, moves the URL to https, and
 * formats the time range. Tapping a card passes it to the listener. The browse button is shown
 * only for episodes with both a media id and a season id, and it opens MainActivity with those
 * ids. A schedule title follows the app language read from MyApplication's component.
 */
package com.my.tv.startfmmobile.adapter;

import ae.admedia.starfm.R;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.MyApplication;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.LoadingItem;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.model.ScheduleItem;
import com.my.tv.startfmmobile.utils.CommonUtils;

import java.util.List;

public class CatchupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the caller's later edits to this list show up once RecyclerView is
     * notified.
     */
    private List<MediaItem> items;

    /**
     * Type codes returned by getItemViewType; onCreateViewHolder gives any type other than
     * ITEM_VIEW the progress row.
     */
    private static final int ITEM_LOADING = 1;
    private static final int ITEM_VIEW = 2;

    /**
     * Called with the tapped card's holder, its bound position and its item.
     */
    public interface OnItemClickListener {
        void onItemClick(ScheduleViewHolder holder, int pos, MediaItem mi);
    }

    /**
     * Builds the inflater once from the given context; a null listener makes card taps do nothing.
     */
    public CatchupAdapter(Context context,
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

    @Override
    public int getItemViewType(int position) {
        // Only a LoadingItem gets the progress row; any other MediaItem gets a schedule card.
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
            View row = inflater.inflate(R.layout.cardview_catchup_schedule,
                    parent, false);
            vh = new ScheduleViewHolder(row);
        } else {
            View view = inflater.inflate
                    (R.layout.cardview_progressbar, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Progress rows hold nothing to bind, so only schedule holders are filled.
        if (holder instanceof ScheduleViewHolder) {
            final ScheduleViewHolder vh = (ScheduleViewHolder) holder;

            final MediaItem item = items.get(position);
            // Starting from empty strings, an item of any other type binds a blank card with the
            // time hidden. The browse button then keeps whatever visibility it last had.
            String imageUrl = "";
            String title = "";
            String startTime = "";
            String endTime = "";

            if(item instanceof EpisodeItem){
                EpisodeItem ei = (EpisodeItem) item;
                // The preview image is preferred; when it is null, empty or the literal text
                // "null", the episode's plain image is used.
                if (ei.getPreviewImage() == null || ei.getPreviewImage().equals("")
                        || ei.getPreviewImage().equals("null")){
                    imageUrl = ei.getImage();
                }else{
                    imageUrl = ei.getPreviewImage();
                }
                // The episode title must be non-null, since it is trimmed.
                title = ei.getTitle().trim();
                startTime = ei.getStartTime();
                endTime = ei.getEndTime();

                /*:::::::::::::::::::::::::::
                set details button visibility :
                :::::::::::::::::::::::::::*/
                if(TextUtils.isEmpty(ei.getMediaId()) || ei.getMediaId().equals("null")
                        || TextUtils.isEmpty(ei.getSeasonId())
                        || ei.getSeasonId().equals("null")){
                    // Both ids are needed to browse; if either one is null, empty or the literal
                    // "null", the button is hidden.
                    vh.browseButton.setVisibility(View.GONE);
                }else{
                    vh.browseButton.setVisibility(View.VISIBLE);
                }

            }else if(item instanceof ScheduleItem){
                ScheduleItem ei = (ScheduleItem) item;
                imageUrl = ei.getImage();
                // Only the exact language value "EN" picks the English title; any other value
                // picks the Arabic one, and the chosen title must be non-null because it is
                // trimmed.
                title = MyApplication.getInstance().getComponent()
                        .getLanguage().equals("EN") ?
                        ei.getTitleEn().trim() : ei.getTitleAr().trim();
                startTime = ei.getStartTime();
                endTime = ei.getEndTime();

                // Setting GONE here also resets a recycled holder that last showed an episode's
                // button.
                vh.browseButton.setVisibility(View.GONE);
            }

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

            /*::::::::::::::::::::::::::::::::::::::::::::::::
                    :::::::::::image view :::::::::::::::::::
                    :::::::::::::::::::::::::::::::::::::::::::::::::*/
            Glide.with(context)
                    .load(imageUrl)
                    .apply(Logger.getImageOptions())
                    .into(vh.thumbnail);

            /*::::::::::::::::::::::::::::
                    :::::::title name :::::::::::
                    :::::::::::::::::::::::::::*/
            vh.titleText.setText(title);

            // The time row shows only when both times are present. Each time is read as HH:mm:ss
            // and written as HH:mm, so 14:30:00 and 15:00:00 give "14:30 - 15:00 UAE".
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
                vh.timeText.setVisibility(View.VISIBLE);
                String _startTime = Logger.formatDate(startTime,
                        "HH:mm:ss" , "HH:mm");
                String _endTime = Logger.formatDate(endTime,
                        "HH:mm:ss" , "HH:mm");
                vh.timeText.setText(String.format("%s - %s UAE",
                        _startTime, _endTime));
            }else{
                vh.timeText.setVisibility(View.GONE);
            }

            // A new listener is set on each bind and captures this bind's position and item.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(vh, position, item);
                    }
                }
            });

            // This listener is set on every card but acts only for an EpisodeItem; schedule slots
            // keep the button hidden anyway.
            vh.browseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item instanceof EpisodeItem){
                        EpisodeItem ei = (EpisodeItem) item;
                        // Opens MainActivity with fixed req_frag and data_type values plus this
                        // episode's media and season ids.
                        Intent intent = new Intent(context,
                                MainActivity.class);
                        intent.putExtra("req_frag", 10);
                        intent.putExtra("media_id", ei.getMediaId());
                        intent.putExtra("season_id", ei.getSeasonId());
                        intent.putExtra("data_type", 7);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Looks up the card's views once, when the row is created; browseButton is a TextView used as
     * a button.
     */
    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView timeText;
        private final ImageView thumbnail;
        private final TextView browseButton;

        public ScheduleViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.sub_image1);
            titleText = v.findViewById(R.id.program_name);
            browseButton = v.findViewById(R.id.btn_browse_program);
            timeText = v.findViewById(R.id.media_time);

            // Anti-aliasing is set on every text view, the browse button included.
            CommonUtils.setAntiAlias(titleText);
            CommonUtils.setAntiAlias(browseButton);
            CommonUtils.setAntiAlias(timeText);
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
