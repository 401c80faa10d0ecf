/*
 * An error panel whose message text and retry button are exposed for the owner to fill in and wire
 * up. Its layout is added as a child once XML inflation completes.
 */
package com.my.tv.startfmmobile.views;

import ae.admedia.starfm.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.tv.startfmmobile.utils.CommonUtils;

public class ErrorView extends RelativeLayout {

    public TextView messageText;
    public TextView retryButton;

    public ErrorView(Context context) {
        super(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with attachToRoot false and then added explicitly, so layout params are
        // generated against this view before addView attaches the child once.
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_error_view, this, false);

        messageText = rootView.findViewById(R.id.tv_error_msg);
        retryButton = rootView.findViewById(R.id.btn_error_retry);

        CommonUtils.setAntiAlias(messageText);
        CommonUtils.setAntiAlias(retryButton);

        addView(rootView);
    }
}
