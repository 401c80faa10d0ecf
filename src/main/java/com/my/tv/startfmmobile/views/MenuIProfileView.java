/*
 * A profile menu entry that adds its own layout after XML inflation and exposes the label text
 * view.
 */
package com.my.tv.startfmmobile.views;

import ae.admedia.starfm.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MenuIProfileView extends RelativeLayout {

    public TextView label;

    public MenuIProfileView(Context context) {
        super(context);
    }

    public MenuIProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuIProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_profile_view, this, false);

        // label stays null until this runs, so setTextAndSize must only be called on a view
        // inflated from XML.
        label = rootView.findViewById(R.id.text_menu_bar);
        ImageView icon = rootView.findViewById(R.id.image_menu_bar);

        addView(rootView);
    }

    /**
     * Only the label text is set; no size is changed here.
     */
    public void setTextAndSize(String text) {
        label.setText(text);
    }
}
