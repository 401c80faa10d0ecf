/*
 * A bottom-bar tab that, once XML inflation finishes, inflates its label-and-icon layout as a
 * child and lets the owner fill in both later.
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

public class BottomBarSingleView extends RelativeLayout {

    public TextView label;
    private ImageView icon;

    public BottomBarSingleView(Context context) {
        super(context);
    }

    public BottomBarSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Relies on onFinishInflate having bound label and icon; a view built only through a
     * constructor has neither set.
     */
    public void setLabelAndIcon(String text, int src) {
        label.setText(text);
        icon.setImageResource(src);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_bar_single_view, this, false);

        label = rootView.findViewById(R.id.text_bottom_bar);
        icon = rootView.findViewById(R.id.image_bottom_bar);

        // Focusable so the whole tab, not just its inner views, can receive focus.
        setFocusable(true);

        addView(rootView);
    }
}
