/*
 * Shows one row per genre, each holding the genre title and a nested horizontal RecyclerView of
 * that genre's shows built with CardListAdapter. Card events from the nested list are passed on
 * with the outer genre holder and position and the inner card holder and position. This lets a
 * listener tell which genre a card belongs to.
 */
package com.my.tv.startfmmobile.adapter;

import ae.admedia.starfm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.tv.startfmmobile.model.MediaItem;
import com.my.tv.startfmmobile.model.ProgramItem;
import com.my.tv.startfmmobile.utils.CommonUtils;

import java.util.List;

/**
 * One row per genre: its title above a horizontal list of its shows. Tapping a show calls
 * onItemClicked, the card's button onItemSelected.
 */
public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Declared as MediaItem, but every entry is cast to ProgramItem when bound, so any other type
     * throws ClassCastException.
     */
    private List<MediaItem> genres;
    private GenreClickListener listener;

    public interface GenreClickListener {
        void onItemSelected(GenreViewHolder viewHolder, RecyclerView.ViewHolder holder, int position, int imagePos, MediaItem item);

        void onItemClicked(GenreViewHolder viewHolder, RecyclerView.ViewHolder holder, int position, int imagePos, MediaItem item);
    }

    public GenreAdapter(Context context, List<MediaItem> genres, boolean isGridView, GenreClickListener listener) {
        this.context = context;
        this.genres = genres;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GenreViewHolder(inflater.inflate(R.layout.cardview_genre, parent, false));
    }

    @Override
    public void onBindViewHolder(final GenreViewHolder holder, final int position) {
        ProgramItem genre = (ProgramItem) genres.get(position);
        holder.title.setText(genre.getTitle());
        // A new layout manager and adapter are set on every bind, so a recycled row shows only the
        // new genre's shows.
        holder.recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // 2.5 cards per screen width shows two full cards and half of a third. Passing false for
        // grid mode lets CardListAdapter fix each card's width.
        holder.recycler.setAdapter(new CardListAdapter(context, genre.getShows(), 2.5f, genre.getTitle(), false,
                new CardListAdapter.OnCardClickListener() {
                    @Override
                    public void onCardClick(RecyclerView.ViewHolder card, int p, MediaItem item) {
                        if (listener != null) {
                            // A press on a card's action button, reported as onCardClick, is
                            // passed on as onItemSelected with the genre position and the card
                            // position p.
                            listener.onItemSelected(holder, card, position, p, item);
                        }
                    }

                    @Override
                    public void onCardSelect(RecyclerView.ViewHolder card, int p, MediaItem item) {
                        if (listener != null) {
                            // A tap on the card body, reported as onCardSelect, is passed on as
                            // onItemClicked.
                            listener.onItemClicked(holder, card, position, p, item);
                        }
                    }
                }));
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final RecyclerView recycler;

        public GenreViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.genre_title);
            recycler = v.findViewById(R.id.genre_recycler);

            CommonUtils.setAntiAlias(title);
        }
    }
}
