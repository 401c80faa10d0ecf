package com.my.tv.startfmmobile.views;

import ae.admedia.starfm.R;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Top bar of every screen: the main header, or on sub-pages a smaller header with a back button.
 * The views exist only after inflation from XML.
 */
public class PageTopView extends RelativeLayout {

    public View mainHeader;
    public View subPageHeader;
    public ImageView backButton;
    public ImageView favoriteButton;

    public PageTopView(Context context) {
        super(context);
    }

    public PageTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the bar up for a sub-page: the sub-page header and a back button that leaves the
     * screen.
     */
    public void initialize() {
        mainHeader.setVisibility(GONE);
        subPageHeader.setVisibility(VISIBLE);
        backButton.setVisibility(VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_page_top_view, this, false);

        mainHeader = rootView.findViewById(R.id.main_header);
        subPageHeader = rootView.findViewById(R.id.sub_page_header);
        backButton = rootView.findViewById(R.id.btn_page_back);
        favoriteButton = rootView.findViewById(R.id.btn_page_favorite);

        addView(rootView);
    }
}
