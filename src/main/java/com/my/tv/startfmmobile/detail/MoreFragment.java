/*
 * Shows a menu with competition and profile entries and opens the chosen page by starting
 * MainActivity again with a page code in the req_frag extra. bindViews sets both labels and sends
 * both entries' clicks to this fragment's onClick, which maps the clicked view id to that code.
 * setupPage selects the more tab in the bottom bar and paints it with the selected colour.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.views.MenuItemView;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

/**
 * Fragment to handle "More" page
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private PageBottomView bottomView;
    /**
     * Both menu entries route their clicks to this fragment, which tells them apart by view id.
     */
    private MenuItemView competitionMenu, profileMenu;

    public static MoreFragment newInstance(String param1, String param2) {
        MoreFragment fragment = new MoreFragment();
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
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        bindViews(view);
        setupPage();
        return view;
    }

    private void bindViews(View view) {
        PageTopView pageTopView = view.findViewById(R.id.page_top_view);
        bottomView = view.findViewById(R.id.page_bottom_view);
        competitionMenu = view.findViewById(R.id.menu_competition);
        profileMenu = view.findViewById(R.id.menu_profile);

        // Labels reuse the bottom-bar strings so the menu text matches the tab names.
        competitionMenu.setTextAndSize(activity.getString(R.string.bottom_bar_competition));
        profileMenu.setTextAndSize(activity.getString(R.string.bottom_bar_profile));

        competitionMenu.setOnClickListener(this);
        profileMenu.setOnClickListener(this);
    }

    private void setupPage() {
        bottomView.setSelected(bottomView.moreButton);
        // Besides selecting the tab, paints it with common_selected_color through the Resources
        // getColor(int) overload, which takes no theme.
        bottomView.moreButton.setBackgroundColor(
                activity.getResources()
                        .getColor(R.color.common_selected_color));
    }

    @Override
    public void onClick(View v) {
        // -1 marks no match: competition maps to 1 and profile to 13, and any other view id starts
        // nothing.
        int pageRequest = -1;
        switch (v.getId()) {
            case R.id.menu_competition:
                pageRequest = 1;
                break;
            case R.id.menu_profile:
                pageRequest = 13;
                break;
        }

        if (pageRequest != -1) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("req_frag", pageRequest);
            // media_id is put as an explicit null String, so the extra is present but carries no
            // id.
            intent.putExtra("media_id", (String) null);
            activity.startActivity(intent);
        }
    }


}
