/*
 * Shows each item of a list as one line of text using String.valueOf, so an object of any type can
 * be listed. A tap on a row reports its holder and its position at bind time.
 */
package com.my.tv.startfmmobile.adapter;

import ae.admedia.starfm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of texts for popups and simple lists; a tap reports the row's position.
 */
public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.PopupViewHolder> {

    private LayoutInflater inflater;
    /**
     * Items of any type; a null item shows as the text "null".
     */
    private List<Object> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(PopupViewHolder holder, int position);
    }

    public PopupListAdapter(Context context, List<Object> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopupViewHolder(inflater.inflate(R.layout.cardview_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(final PopupViewHolder holder, final int position) {
        holder.text.setText(String.valueOf(items.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the holder and position are passed, not the item itself.
                    listener.onItemClick(holder, position);
                }
            }
        });
    }

    public class PopupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public, so a listener given the holder can read or change the row's text.
         */
        public final TextView text;

        public PopupViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.text_popup_item);
        }
    }
}
