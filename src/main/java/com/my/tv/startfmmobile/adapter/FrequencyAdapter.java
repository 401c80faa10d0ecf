/*
 * Lists entries from a map of names to short texts, one row each, showing the name and its text on
 * alternately shaded backgrounds. A tap reports the row's name and position to
 * OnFrequencyClickListener.
 */
package com.my.tv.startfmmobile.adapter;

import ae.admedia.starfm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.my.tv.startfmmobile.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class FrequencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<String> keys;
    private HashMap<String, String> frequencies;
    private OnFrequencyClickListener listener;

    public interface OnFrequencyClickListener {
        void onItemClick(FrequencyViewHolder holder,
                         int position,
                         String name);
    }

    public class FrequencyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        private final TextView time;
        private final RelativeLayout container;

        public FrequencyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.frequency_name);
            time = v.findViewById(R.id.frequency_time);
            container = v.findViewById(R.id.item_frequency_card);

            CommonUtils.setAntiAlias(name);
            CommonUtils.setAntiAlias(time);
        }
    }

    public FrequencyAdapter(Context context, HashMap<String, String> frequencies, OnFrequencyClickListener listener) {
        this.context = context;
        this.frequencies = frequencies;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        // Keys are copied once, so rows follow the map's iteration order at construction.
        // getItemCount reads the live map size, so the two agree only while the key set stays the
        // same.
        keys = Lists.newArrayList(frequencies.keySet());
    }

    @Override
    public int getItemCount() {
        return frequencies.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.cardview_frequency, parent, false);
        return new FrequencyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {

        if (genericHolder instanceof FrequencyViewHolder) {

            final FrequencyViewHolder holder = (FrequencyViewHolder) genericHolder;
            final String name = String.valueOf(keys.get(position));
            // A name that has left the map gives null here.
            String time = frequencies.get(name);

            // set name
            holder.name.setText(name);

            // set time
            holder.time.setText(time);

            // set background
            if (((position % 2) == 0)) {
                // Even positions (0, 2, …) take the even colour and odd positions the odd one, so
                // the stripes follow adapter position, not the data.
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.frequency_color_even));
            }
            else {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.frequency_color_odd));
            }

            // Reports the key name and the position captured when the row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onItemClick(holder, position, name);
                    }
                }
            });
        }
    }
}
