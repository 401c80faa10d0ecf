/*
 * Builds a vertical list of titled sections, one row per key of a map from section title to media
 * items, and each row holds its own nested RecyclerView of cards from CardListAdapter. Binding
 * picks a row's layout from the hosting MainActivity's requestedFragment and the gridMode flag.
 * Grid rows show a two-column grid capped at four cards, with a More button that grows it by four.
 * Other rows show a horizontal strip of every card. Card clicks and selections from the nested
 * adapters go to OnCategoryCardClickListener with the card's and the section's positions, and
 * gridMode, hideCount and visibleItems are shared by all rows.
 */
package com.my.tv.startfmmobile.adapter;

import ae.admedia.starfm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.config.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This one field is shared by every row. It holds the sublist from whichever row was bound or
     * expanded last; each More click grows from the cards its own row shows.
     */
    List<MediaItem> visibleItems;
    /**
     * Set to true when a row is bound under requestedFragment 10 or 21, and nothing in this class
     * sets it back to false, so once set it hides the result count on every grid row bound after
     * that.
     */
    private boolean hideCount = false;
    private Context context;
    private LayoutInflater inflater;
    private List<String> titles;
    /**
     * Starts from the constructor argument. Binding under requestedFragment 10 overwrites it for
     * each row, true only for the podcasts title, and that value stays in effect for rows bound
     * later.
     */
    private boolean gridMode;
    private OnCategoryCardClickListener listener;
    private HashMap<String, List<MediaItem>> sections;

    /**
     * Receives card events from the nested adapters. sectionPosition is the row's adapter position
     * when the row was bound, not when the event happens.
     */
    public interface OnCategoryCardClickListener {

        void onCardSelect(CategoryViewHolder holder,
                        RecyclerView.ViewHolder card,
                        int cardPosition, int sectionPosition,
                        MediaItem data);

        void onCardClick(CategoryViewHolder holder,
                         RecyclerView.ViewHolder card,
                         int cardPosition, int sectionPosition,
                         MediaItem data);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final RecyclerView recycler;
        private final RelativeLayout container;
        private final TextView moreButton;
        private final TextView episodeCount;
        private final TextView emptyView;

        public CategoryViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.category_title);
            recycler = v.findViewById(R.id.category_recycler);
            container = v.findViewById(R.id.rl_parent);
            moreButton = v.findViewById(R.id.tv_more);
            episodeCount = v.findViewById(R.id.category_episode_count);
            emptyView = v.findViewById(R.id.text_episodes_not_found);

            CommonUtils.setAntiAlias(title);
            CommonUtils.setAntiAlias(moreButton);
            CommonUtils.setAntiAlias(episodeCount);
            CommonUtils.setAntiAlias(emptyView);
        }

    }

    public CategoryAdapter(Context context, HashMap<String, List<MediaItem>> sections, boolean gridMode, OnCategoryCardClickListener listener) {
        this.context = context;
        this.sections = sections;
        this.listener = listener;
        this.gridMode = gridMode;
        this.inflater = LayoutInflater.from(context);
        // Row order is the map's key iteration order, captured once here. getItemCount reads the
        // map's size directly, so rows and titles line up only while the key set stays as it was
        // at construction.
        this.titles = Lists.newArrayList(sections.keySet());
        Logger.log("numberOfColumn123_size_main", String.valueOf(sections.size()));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_home_main, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {

        if (genericHolder instanceof CategoryViewHolder) {

            final CategoryViewHolder holder = (CategoryViewHolder) genericHolder;
            final String title = String.valueOf(titles.get(position));
            // May be null if the title is no longer a key. The horizontal branch shows the empty
            // view when this is null or empty.
            final List<MediaItem> items = sections.get(title);

            // set title
            holder.title.setText(title);

            if(this.context instanceof MainActivity){

                // The activity's requestedFragment chooses the row styling: 5 sets a faint white
                // background, 10 turns grid on only for the podcasts section and hides counts, and
                // 21 only hides counts. Any other value, or a context that is not a MainActivity,
                // leaves the fields as they were.
                if(((MainActivity) this.context).requestedFragment == 5){
                    holder.container.setBackgroundColor(this.context.getResources().getColor(R.color.white_opacity_ten));
                } else if(((MainActivity) this.context).requestedFragment == 10){

                    hideCount = true;
                    if(title.equals(context.getString(R.string.str_podcasts))){
                        gridMode = true;
                        holder.container.setBackgroundColor(this.context.getResources().getColor(R.color.transparent));
                    }else{
                        gridMode = false;
                        holder.container.setBackgroundColor(this.context.getResources().getColor(R.color.related_list_bg_color));
                    }
                }else if(((MainActivity) this.context).requestedFragment == 21){
                    hideCount = true;
                }
            }
            if(gridMode){
                if(!hideCount){
                    holder.episodeCount.setVisibility(View.VISIBLE);
                }else{
                    holder.episodeCount.setVisibility(View.GONE);
                }
                // Puts the size in front of the result text, so 12 items give "12 " followed by
                // the string. The text is set even when the view is hidden.
                holder.episodeCount.setText(String.format("%s " + this.context.getString(R.string.str_result_found) ,items.size()));
                // The grid starts with at most 4 cards. The cards get a copy of the sublist, so a
                // section list that changes later (a removed favourite) can't break them.
                if(items.size() > 4){
                    visibleItems = new ArrayList<>(items.subList(0, 4));
                    holder.moreButton.setVisibility(View.VISIBLE);
                }else{
                    // With four or fewer items the section list itself is passed, not a copy.
                    visibleItems = items;
                    holder.moreButton.setVisibility(View.GONE);
                }
                // bindSection sets the same two-column manager again before it attaches its
                // adapter.
                holder.recycler.setLayoutManager(new GridLayoutManager(this.context, 2));
                bindSection(holder, title, visibleItems, position);
            }else{
                holder.episodeCount.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.GONE);
                holder.recycler.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
                // Horizontal rows take the full section list, with no cap and no More button.
                if (items != null && items.size() > 0) {
                    holder.recycler.setVisibility(View.VISIBLE);
                    holder.emptyView.setVisibility(View.GONE);
                    CardListAdapter cardAdapter = new CardListAdapter(this.context, items, 2.5f, title, gridMode, new CardListAdapter.OnCardClickListener() {
                        @Override
                        public void onCardClick(RecyclerView.ViewHolder card, int cardPosition, MediaItem item) {
                            if (listener != null) {
                                listener.onCardClick(holder, card, cardPosition, position, item);
                            }
                        }

                        @Override
                        public void onCardSelect(RecyclerView.ViewHolder card, int cardPosition, MediaItem item) {
                            if (listener != null) {
                                listener.onCardSelect(holder, card, cardPosition, position, item);
                            }
                        }
                    });
                    holder.recycler.setAdapter(cardAdapter);
                }else {
                    holder.recycler.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.GONE);
                    holder.emptyView.setVisibility(View.VISIBLE);
                }
            }

            // The listener is attached in both modes, but the button stays hidden in horizontal
            // mode. Each press reads how many cards the nested adapter holds now and adds four,
            // capped at the section size. With 10 items, 4 shown becomes 8 and the button stays
            // visible; then 8 + 4 >= 10, so all 10 show and the button hides.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(items!= null){
                        int endSize;
                        int shownSize = holder.recycler.getAdapter().getItemCount();
                        if(shownSize +4 >= items.size()){
                            endSize = items.size();
                            holder.moreButton.setVisibility(View.GONE);
                        }else{
                            endSize = shownSize + 4;
                            holder.moreButton.setVisibility(View.VISIBLE);
                        }
                        // Each press builds a new copy of the first endSize items, and a new card
                        // adapter replaces the old one instead of appending to it.
                        visibleItems = new ArrayList<>(items.subList(0, endSize));
                        bindSection(holder, title, visibleItems, position);
                    }

                }
            });

        }

    }

    /**
     * Binds a card grid for one row. A non-empty list gets a new CardListAdapter with grid mode
     * forced on and a two-column GridLayoutManager. A null or empty list hides the recycler and
     * the More button and shows the empty view. Card events are forwarded with this row's holder
     * and section position.
     */
    private void bindSection(final CategoryViewHolder holder, final String title, List<MediaItem> items, final int position){

        if (items != null && items.size() > 0) {
            holder.recycler.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            CardListAdapter cardAdapter = new CardListAdapter(this.context, items, 2.5f, title, true, new CardListAdapter.OnCardClickListener() {
                @Override
                public void onCardClick(RecyclerView.ViewHolder card, int cardPosition, MediaItem item) {
                    if (listener != null) {
                        listener.onCardClick(holder, card, cardPosition, position, item);
                    }
                }

                @Override
                public void onCardSelect(RecyclerView.ViewHolder card, int cardPosition, MediaItem item) {
                    if (listener != null) {
                        listener.onCardSelect(holder, card, cardPosition, position, item);
                    }
                }
            });
            holder.recycler.setLayoutManager(new GridLayoutManager(this.context, 2));
            holder.recycler.setAdapter(cardAdapter);
        }else {
            holder.recycler.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
