/*
 * Hosts a full-size SurfaceView and a MediaPlayer, with a loading spinner, an error text, a title
 * and three image buttons stacked over the video in a FrameLayout. initialize creates every child
 * view and the player, and play, stop and the button handlers all use them. play resets the
 * player, sets the source and prepares it asynchronously. The prepared callback hides the spinner
 * and starts playback, while a player error or a setup exception swaps the spinner for the error
 * text. The surface callback attaches the player's display only while the surface exists, and back
 * and full-screen taps go to listeners set by the caller.
 */
package com.my.tv.exoplayermodule.ui;

import ae.admedia.starfm.R;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resource.ids.ViewIds;

/**
 * The live-video view: plays a stream through MediaPlayer on a SurfaceView, with back, play/pause
 * and full-screen buttons over it. Its views carry this module's ids from ViewIds.
 */
public class CustomExoPlayer extends FrameLayout {

    /**
     * Public, and also handed to OrientationListener on each tap, so callers can change its icon.
     */
    public ImageView fullScreenButton;
    private ImageView backButton;
    private ImageView playPauseButton;
    private ProgressBar progressBar;
    private TextView errorText;
    private TextView titleText;
    private SurfaceView surfaceView;
    /**
     * Created once by initialize and reused for every stream; play and stop reset it instead of
     * making a new one.
     */
    private MediaPlayer mediaPlayer;
    private OnBackListener onBackListener;
    private OrientationListener orientationListener;

    public interface OnBackListener {
        void onBack();
    }

    public interface OrientationListener {
        /**
         * Receives the full-screen button itself, so the handler can change its icon after
         * switching orientation.
         */
        void onOrientationChange(ImageView exoFull);
    }

    public CustomExoPlayer(Context context) {
        super(context);
    }

    public CustomExoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the views and the player. Call once before play.
     */
    public void initialize() {
        surfaceView = new SurfaceView(getContext());
        surfaceView.setId(ViewIds.player_surface);
        // Added first so it lies under every later child, since FrameLayout draws its children in
        // the order they were added.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(getContext());
        progressBar.setId(ViewIds.progressBar123);
        // Stays hidden until play starts preparing a stream.
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorText = new TextView(getContext());
        errorText.setId(ViewIds.text_error);
        errorText.setVisibility(GONE);
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleText = new TextView(getContext());
        titleText.setId(ViewIds.text_media_name);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // Each button is pinned to a corner by gravity; START and END follow the layout direction,
        // so in right-to-left layouts back and play/pause move to the right-hand side.
        backButton = addButton(ViewIds.btn_back, R.drawable.ic_back, Gravity.TOP | Gravity.START);
        playPauseButton = addButton(ViewIds.btn_playPause, R.drawable.ic_pause_controller_svg, Gravity.BOTTOM | Gravity.START);
        fullScreenButton = addButton(ViewIds.btn_compress_expand, R.drawable.ic_expand_svg, Gravity.BOTTOM | Gravity.END);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while no back listener is set.
                if (onBackListener != null) onBackListener.onBack();
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orientationListener != null) orientationListener.onOrientationChange(fullScreenButton);
            }
        });
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the player's current state and shows the icon of the next action:
                // after pausing it shows play, after starting it shows pause.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play_controller_svg);
                } else {
                    mediaPlayer.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause_controller_svg);
                }
            }
        });

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(GONE);
                // Playback starts as soon as preparation finishes, with no further call from the
                // caller.
                mp.start();
                playPauseButton.setImageResource(R.drawable.ic_pause_controller_svg);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showError();
                // Returning true marks the error as handled, so MediaPlayer does not go on to
                // report completion.
                return true;
            }
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Until the surface exists the player has no display, and a prepared stream plays
                // its audio only.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the display so the player does not keep drawing to a destroyed surface.
                mediaPlayer.setDisplay(null);
            }
        });
    }

    /**
     * Creates an image view with the given id and drawable, adds it to the frame at the given
     * gravity and returns it for the caller to keep and wire up.
     */
    private ImageView addButton(int id, int image, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setId(id);
        button.setImageResource(image);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    /**
     * Starts the stream at uri; the title, when given, is shown over the video.
     */
    public void play(Uri uri, String title) {
        titleText.setText(title);
        // Clears any earlier error before the new attempt.
        errorText.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        try {
            // reset returns the player to its idle state, the only state in which setDataSource
            // may be called, so a second play replaces the stream in progress.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getContext(), uri);
            // Prepares without blocking the caller; the outcome arrives in the prepared or error
            // listener set in initialize.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Exceptions from reset, setDataSource or prepareAsync end here instead of reaching
            // the caller.
            showError();
        }
    }

    public void stop() {
        // Leaves the player idle but reusable, so a later play can give it a new source.
        mediaPlayer.reset();
        progressBar.setVisibility(GONE);
    }

    private void showError() {
        progressBar.setVisibility(GONE);
        // Every failure shows the same unknown-error text; the error codes are not read.
        errorText.setText(R.string.str_error_unknown);
        errorText.setVisibility(VISIBLE);
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }
}
