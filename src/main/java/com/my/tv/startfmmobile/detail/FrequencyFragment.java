/*
 * Shows a fixed list of up to three frequency entries read from string resources, on a page with
 * the sub-page header shown and the live tab selected in the bottom bar. onCreate caches the
 * hosting MainActivity, and onCreateView inflates the layout, binds the views and builds the list
 * in the same pass, with no network or background work. Entries go from string resources into a
 * HashMap and from there into a FrequencyAdapter on the RecyclerView. onResume refreshes the
 * bottom bar's player state and onPause releases it.
 */
package com.my.tv.startfmmobile.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.google.common.collect.Maps;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.FrequencyAdapter;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import java.util.HashMap;

public class FrequencyFragment extends Fragment {

    /**
     * Host activity cast in onCreate; it is the Context for resources, the adapter and the layout
     * manager, and the framework calls onCreate before onCreateView, so it is set before any view
     * work.
     */
    private MainActivity activity;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private PageTopView pageTopView;
    private PageBottomView pageBottomView;
    private LinearLayout contentLayout;
    private TextView locationText;
    /**
     * Label-to-value pairs rebuilt on each loadFrequencies call; the labels are the keys, so two
     * slots with the same label text collapse into one entry.
     */
    private HashMap<String, String> frequencies;

    /**
     * Stores both strings in the arguments Bundle under "param1" and "param2", which the framework
     * keeps when it recreates the fragment.
     */
    public static FrequencyFragment newInstance(String param1, String param2) {
        FrequencyFragment fragment = new FrequencyFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_frequency, container, false);
        // Views must be bound before setupPage, which uses pageTopView, pageBottomView,
        // progressBar, contentLayout and recyclerView.
        bindViews(view);
        setupPage();
        return view;
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_main);
        pageTopView = view.findViewById(R.id.page_top_view);
        pageBottomView = view.findViewById(R.id.page_bottom_view);
        contentLayout = view.findViewById(R.id.ll_parent);
        locationText = view.findViewById(R.id.tv_select_location);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setupPage() {
        pageTopView.mainHeader.setVisibility(View.GONE);
        pageTopView.subPageHeader.setVisibility(View.VISIBLE);
        pageBottomView.setSelected(pageBottomView.liveButton);

        loadFrequencies();
    }

    private void loadFrequencies() {
        // Each of the three slots is added only when its label resource is non-empty, so a blank
        // label leaves the slot out; for example labels "A", "" and "C" give a map of size 2.
        frequencies = Maps.newHashMap();
        String key1 = activity.getString(R.string.frequency_1);
        if (!TextUtils.isEmpty(key1)) {
            frequencies.put(key1, activity.getString(R.string.frequency_1_value));
        }
        String key2 = activity.getString(R.string.frequency_2);
        if (!TextUtils.isEmpty(key2)) {
            frequencies.put(key2, activity.getString(R.string.frequency_2_value));
        }
        String key3 = activity.getString(R.string.frequency_3);
        if (!TextUtils.isEmpty(key3)) {
            frequencies.put(key3, activity.getString(R.string.frequency_3_value));
        }

        showList(frequencies);
    }

    /**
     * The spinner is hidden in every case; the content layout and adapter are set up only for a
     * non-empty map, so with all three labels blank the page shows no list.
     */
    private void showList(HashMap<String, String> frequencyHashMap) {
        progressBar.setVisibility(View.GONE);
        if (frequencyHashMap != null && frequencyHashMap.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            FrequencyAdapter adapter = new FrequencyAdapter(activity, frequencyHashMap, new FrequencyAdapter.OnFrequencyClickListener() {
                @Override
                public void onItemClick(FrequencyAdapter.FrequencyViewHolder holder, int position, String item) {

                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Player state is refreshed before the live tab is reselected, mirroring the release done
        // in onPause.
        pageBottomView.refreshPlayerState();
        // The live tab is reselected on each resume as well as in setupPage.
        pageBottomView.setSelected(pageBottomView.liveButton);
    }

    @Override
    public void onPause() {
        // Releases the bottom bar before the superclass pause; onResume refreshes it again.
        pageBottomView.release();
        super.onPause();
    }

}
