/*
 * A text field with an optional leading logo, built from its own layout inside every constructor
 * so it works both from XML and from code. Callers configure the logo and hint afterwards.
 */
package com.my.tv.startfmmobile.views;

import ae.admedia.starfm.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.tv.startfmmobile.utils.CommonUtils;

public class EditTextWithImage extends RelativeLayout {

    public TextView editField;
    private ImageView logo;

    public EditTextWithImage(Context context) {
        super(context);
        initViews(context);
    }

    public EditTextWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EditTextWithImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setLogoAndHint(int src, String hint) {
        // A value of -1 means no logo, and the image is hidden with GONE so it takes no space. Any
        // other value is shown as a drawable resource.
        if (src != -1) {
            logo.setVisibility(VISIBLE);
            logo.setImageResource(src);
        } else {
            logo.setVisibility(GONE);
        }
        // A null or empty hint leaves whatever hint the layout already set.
        if (!TextUtils.isEmpty(hint)) {
            editField.setHint(hint);
        }
    }

    public void initViews(Context context) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_et_with_image, this, false);

        logo = rootView.findViewById(R.id.image_logo);

        editField = rootView.findViewById(R.id.et_field);
        // Long-press is turned off and any click listener is removed, leaving the field with plain
        // focus-and-type input.
        editField.setLongClickable(false);
        editField.setOnClickListener(null);
        CommonUtils.setAntiAlias(editField);

        addView(rootView);
    }
}
