/*
 * Shows a flat list of media items as cards, turning a program, channel, episode or show item into
 * an image, title, radio name, description and duration. Loading placeholders get a progress row
 * instead. Binding makes the image URL an absolute https address before Glide loads it, and hides
 * each text view whose value is empty or the literal "null". A click marks one card's image as
 * selected, tracked by selectedPosition and selectedHolder, and then reports the holder, position
 * and item to OnItemClickListener.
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
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.model.ChannelItem;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.LoadingItem;
import com.my.tv.startfmmobile.model.ProgramItem;
import com.my.tv.startfmmobile.model.ShowItem;
import com.my.tv.startfmmobile.config.Logger;

import java.util.List;

public class ExclusiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<MediaItem> items;
    private OnItemClickListener listener;
    /**
     * Adapter position of the last clicked card. -1 means nothing has been selected yet, so no
     * bound row matches it.
     */
    private int selectedPosition = -1;
    /**
     * This is the holder that shows the item clicked last. On the next click its image is
     * deselected before the new holder's image is selected, so at most one image shows as selected.
     */
    private ExclusiveViewHolder selectedHolder;

    public interface OnItemClickListener {
        void onItemClick(ExclusiveViewHolder holder,
                         int position,
                         MediaItem data);
    }

    public class ExclusiveViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView eventName;
        public final TextView radioName;
        private final TextView description;
        private final TextView time;

        public ExclusiveViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.sub_image1);
            radioName = v.findViewById(R.id.radio_name);
            eventName = v.findViewById(R.id.event_name);
            description = v.findViewById(R.id.event_description);
            time = v.findViewById(R.id.radio_time);
            final ImageView btn_play = v.findViewById(R.id.btn_play);

            // Makes the image a square as wide as the screen minus 20 dp.
            setViewSize(image, 1, 20);
            CommonUtils.setAntiAlias(radioName);
            CommonUtils.setAntiAlias(description);
        }

    }

    public ExclusiveAdapter(Context context, List<MediaItem> items, boolean isList, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets both width and height to (screen width minus padding dp in pixels) / column_number, so
     * the view becomes square. For example, a 1080 px screen with 20 dp at 3 px per dp and one
     * column gives 1020 × 1020. The view must already have layout params, which inflating against
     * a parent provides.
     */
    public void setViewSize(View v, float column_number, int padding) {

        int size = (int)((Logger.getScreenWidth(context) - (int)Logger.dpToPx(context, padding))/column_number);

        v.getLayoutParams().width = size;
        v.getLayoutParams().height = size;
        Logger.log("numberOfColumn123_final_width", String.valueOf(size));
    }

    @Override
    public int getItemViewType(int position) {
        // LoadingItem entries become type 1, a progress row, and everything else becomes type 2, a
        // content card. onCreateViewHolder relies on exactly these two values.
        return items.get(position) instanceof LoadingItem ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View view = inflater.inflate(R.layout.cardview_exclusive, parent, false);
            return new ExclusiveViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.cardview_progressbar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {

        // Progress rows need no binding, so only content holders are filled.
        if (genericHolder instanceof ExclusiveViewHolder) {

            final ExclusiveViewHolder holder = (ExclusiveViewHolder) genericHolder;
            final MediaItem item = items.get(position);

            // Each field starts empty. A field that an item type does not set, or any item of none
            // of the four types, leaves that view hidden.
            String imageUrl = "";
            String eventName = "";
            String radioName = "";
            String description = "";
            String time = "";

            if (item instanceof ProgramItem ) {
                ProgramItem data = (ProgramItem) item;
                // Uses the main image unless it is null, empty or the text "null"; otherwise it
                // falls back to the thumbnail URL.
                imageUrl = (data.getImageUrl() !=null && !data.getImageUrl().equals("") && !data.getImageUrl().equals("null") ) ? data.getImageUrl() : data.getThumbnailUrl();
                eventName = data.getTitle();
                description = data.getDescription();

            } else if (item instanceof ChannelItem) {
                ChannelItem data = (ChannelItem) item;
                imageUrl = data.getImageUrl();
                eventName = data.getTitle();
                description = data.getDescription();

            } else if (item instanceof EpisodeItem) {

                EpisodeItem data = (EpisodeItem) item;
                imageUrl = data.getImage();
                eventName = data.getTitle();
                radioName = data.getRadioName();
                String duration = data.getDuration();
                String date = data.getDate();
                // Both conversions read the date as yyyy-MM-dd. The month name inside the long
                // form is then swapped for the CommonUtils translation of that name.
                String monthName = Logger.formatDate(date, "yyyy-MM-dd", "MMMM");
                String newDate = Logger.formatDate(date, "yyyy-MM-dd", "dd MMMM yyyy");
                if (newDate!= null && newDate.contains(monthName)) {
                    newDate = newDate.replace(monthName, CommonUtils.translateMonthName(monthName));
                }
                Logger.log("hider1211_date", String.valueOf(newDate));
                String dur = "";
                // The duration is whole seconds as text and is converted to milliseconds for
                // formatting, so "90" becomes 90000 ms. Any parse failure is swallowed and leaves
                // the time empty, which hides the time view.
                try {
                    if (!TextUtils.isEmpty(duration) && !duration.equalsIgnoreCase("null")) {
                        int sec = Integer.parseInt(duration);
                        dur = Logger.formatDuration((sec * 1000), false);
                    }
                } catch (Exception ignored) { }
                time = dur;
                Logger.log("hider1211_radio_duration", String.valueOf(newDate));
                Logger.log("name", String.valueOf(eventName));
                description = data.getDescription();

            } else if (item instanceof ShowItem) {

                ShowItem data = (ShowItem) item;
                imageUrl = (data.getImageUrl() !=null && !data.getImageUrl().equals("") && !data.getImageUrl().equals("null") )? data.getImageUrl() : data.getThumbnailUrl();
                eventName = data.getTitle();
                description = data.getDescription();
            }
            //Check http and https
            if(imageUrl != null && !imageUrl.contains("http") ){
                // A value with no "http" anywhere is treated as a path and gets a fixed https base
                // address in front. A null URL skips both steps and reaches Glide as null.
                imageUrl = "https://cdn.images.example/analytics/"+imageUrl;
            }

            if ( imageUrl != null && !imageUrl.contains("https") && imageUrl.contains("http")){
                imageUrl = imageUrl.replace("http", "https");
            }

            // set image
            Logger.log("image123_url", "image_url");
            Glide.with(context)
                    .load(imageUrl)
                    .apply(Logger.getImageOptions())
                    .into(holder.image);

            // set title
            if (!TextUtils.isEmpty(eventName) && !eventName.equalsIgnoreCase("null")) {
                Logger.log("test123_url", String.valueOf(eventName));
                holder.eventName.setVisibility(View.VISIBLE);
                holder.eventName.setText(eventName);
            }
            else {
                holder.eventName.setVisibility(View.GONE);
            }

            // set name
            if (!TextUtils.isEmpty(radioName) && !radioName.equalsIgnoreCase("null")) {
                Logger.log("test123_radio_name", String.valueOf(radioName));
                holder.radioName.setVisibility(View.GONE);
                holder.radioName.setText(radioName);
            }
            else {
                holder.radioName.setVisibility(View.GONE);
            }

            // set description
            if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
                Logger.log("test123_description", String.valueOf(description));
                holder.description.setVisibility(View.VISIBLE);
                // The description is parsed as HTML, so its markup shows as styled text.
                holder.description.setText(Html.fromHtml(description));
            }
            else {
                holder.description.setVisibility(View.GONE);
            }

            // set time
            if (!TextUtils.isEmpty(time) && !time.equalsIgnoreCase("null")) {
                Logger.log("test123_radio_duration", String.valueOf(time));
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(time);
            }
            else {
                holder.time.setVisibility(View.GONE);
            }

            // A recycled holder takes the mark of the item it now shows, not of its last one.
            holder.image.setSelected(position == selectedPosition);
            if (position == selectedPosition) selectedHolder = holder;

            // The click keeps the position captured at bind time. It clears the previous holder's
            // selected state before marking this one, so at most one image is marked, even if that
            // holder now shows another item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedHolder != null) {
                        selectedHolder.image.setSelected(false);
                    }
                    selectedPosition = position;
                    selectedHolder = holder;
                    selectedHolder.image.setSelected(true);

                    if (listener != null) {
                        listener.onItemClick(holder, position, item);
                    }
                }
            });
        }
    }

    /**
     * Empty holder for the loading row; everything it shows comes from the cardview_progressbar
     * layout.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }
}
