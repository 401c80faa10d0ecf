/*
 * The bottom navigation bar together with a mini player strip. Navigation taps relaunch
 * MainActivity with a req_frag code, while the play/pause and close controls broadcast an action
 * or stop SongService. While attached, an inner BroadcastReceiver on the hosting activity listens
 * for playback-state actions and seek progress, then updates the strip's visibility, title, icon
 * and seek bar. refreshPlayerState rebuilds the same state from the SongService and PlaybackState
 * statics, for cases where broadcasts were missed.
 */
package com.my.tv.startfmmobile.views;

import ae.admedia.starfm.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.services.PlaybackState;
import com.my.tv.startfmmobile.services.ServiceUtils;
import com.my.tv.startfmmobile.services.SongService;

/**
 * Serves as the click listener for every nav button and for the play/pause and close controls, and
 * as the seek bar's listener.
 */
public class PageBottomView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public BottomBarSingleView competitionButton;
    public BottomBarSingleView eventButton;
    public BottomBarSingleView liveButton;
    public BottomBarSingleView catchupButton;
    public BottomBarSingleView programButton;
    public BottomBarSingleView profileButton;
    public BottomBarSingleView moreButton;
    public BottomBarSingleView exclusiveButton;

    public BottomBarSingleView expoButton;
    public TextView nowPlayingName;
    public ImageView playPauseButton;
    public RelativeLayout bottomLayout;
    public RelativeLayout playerLayout;
    /**
     * The hosting MainActivity. Every constructor casts the context to it, so placing this view in
     * any other context throws ClassCastException.
     */
    private MainActivity activity;
    private LinearLayout seekLayout;
    private TextView currentDuration;
    private TextView totalDuration;
    private SeekBar seeker;
    private ProgressBar progressBar;
    private ImageView closeButton;

    public PageBottomView(Context context) {
        super(context);
        this.activity = (MainActivity) context;
    }

    public PageBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (MainActivity) context;
    }

    public PageBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        handleNavClick(v);
    }

    private void handleNavClick(View view) {
        // -1 marks a click that needs no navigation. Play/pause and close leave it unchanged, and
        // any unlisted id falls through the switch the same way.
        int req_frag = -1;
        // Read before the new activity starts, so the check below compares against the fragment
        // shown when the tap happened.
        int previous_fragment = activity.requestedFragment;
        switch (view.getId()) {
            case R.id.btn_competition:
                req_frag = 1;
                break;
            case R.id.btn_expo:
                req_frag = 31;
                break;
            case R.id.btn_exclusive:
                req_frag = 30;
                break;
            case R.id.btn_event:
                req_frag = 2;
                break;
            case R.id.btn_live:
                req_frag = 3;
                break;
            case R.id.btn_catchup:
                req_frag = 5;
                break;
            case R.id.btn_program:
                req_frag = 4;
                break;
            case R.id.btn_profile:
                req_frag = 13;
                break;
            case R.id.btn_more:
                req_frag = 14;
                break;
            case R.id.btn_play_pause:
                // Sends play when paused and pause otherwise. These are the same actions
                // playbackReceiver handles to swap the button icon.
                sendAction(PlaybackState.isPaused ? "ae.admedia.starfm.ic_notification_play" : "ae.admedia.starfm.ic_notification_pause");
                break;
            case R.id.btn_close_playback:
                Intent intent_service = new Intent(activity, SongService.class);
                activity.stopService(intent_service);
                // Hidden right away instead of waiting for a delete or error broadcast.
                playerLayout.setVisibility(View.GONE);
                break;
        }
        if (req_frag != -1) {
            // Marks the tapped tab before navigating. For example, tapping the live button puts
            // req_frag 3 in the intent extras.
            setSelected(view);
            Logger.log("onFocus123_req_frag", "req_frag");
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("req_frag", req_frag);
            activity.startActivity(intent);
            Logger.log("previous123_previous_fragment", String.valueOf(previous_fragment));
            Logger.log("previous123_req_frag", String.valueOf(req_frag));
            // Tapping the tab already shown finishes this activity after the new instance is
            // started. For a different tab, this one stays behind it.
            if (previous_fragment == req_frag) {
                activity.finish();
            }
        }
    }

    private void sendAction(String action) {
        // An implicit broadcast carrying only the action string, with no extras or target
        // component.
        Intent intent = new Intent();
        intent.setAction(action);
        activity.sendBroadcast(intent);
    }

    /**
     * Called from onAttachedToWindow, so the receiver is registered on the hosting activity while
     * the view is attached, and unregistered in onDetachedFromWindow.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ae.admedia.starfm.ic_notification_play");
        filter.addAction("ae.admedia.starfm.ic_notification_pause");
        filter.addAction("ae.admedia.starfm.delete");
        filter.addAction("ae.admedia.starfm.ic_notification_loading");
        filter.addAction("ae.admedia.starfm.ic_notification_prepared");
        filter.addAction("ae.admedia.starfm.ic_notification_error");

        //for seek
        filter.addAction("ae.admedia.starfm.broadcastseekbar");
        activity.registerReceiver(playbackReceiver, filter);
    }

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("playback123_onReceive", "onReceive");
            // Broadcasts without an action are ignored.
            if (intent != null && intent.getAction() != null) {
                Logger.log("playback123_getAction", "" + intent.getAction());
                if (intent.getAction().equals("ae.admedia.starfm.ic_notification_play")) {
                    // While playing, the button shows the pause drawable; a pause action switches
                    // it to the play drawable.
                    playPauseButton.setImageResource(R.drawable.ic_pause_controller_svg);
                } else if (intent.getAction().equals("ae.admedia.starfm.ic_notification_pause")) {
                    playPauseButton.setImageResource(R.drawable.ic_play_controller_svg);
                } else if (intent.getAction().equals("ae.admedia.starfm.delete")) {
                    playerLayout.setVisibility(View.GONE);
                } else if (intent.getAction().equals("ae.admedia.starfm.ic_notification_loading")) {
                    // In the loading state the strip appears with only the progress spinner. Every
                    // control and the title stay hidden until the prepared action arrives.
                    playerLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    seekLayout.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    nowPlayingName.setVisibility(View.GONE);
                } else if (intent.getAction().equals("ae.admedia.starfm.ic_notification_prepared")) {

                    nowPlayingName.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // The title is read from SongService's static field when prepared arrives, not
                    // from the intent.
                    nowPlayingName.setText(SongService.currentSongTitle);
                    if (SongService.isLiveStream) {
                        seekLayout.setVisibility(View.GONE);
                    } else {
                        seekLayout.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getAction().equals("ae.admedia.starfm.ic_notification_error")) {
                    // An error hides the whole strip and stops SongService through the activity.
                    playerLayout.setVisibility(GONE);
                    //stop service
                    Intent intent_service = new Intent(activity, SongService.class);
                    activity.stopService(intent_service);
                } else if (intent.getAction().equals("ae.admedia.starfm.broadcastseekbar")) {
                    // The buffered extra is treated as the current position and total as the
                    // duration, both in milliseconds. A missing extra defaults to 0, which
                    // displays as 00:00.
                    int currentPosition = intent.getIntExtra("buffered", 0);
                    int duration = intent.getIntExtra("total", 0);
                    String to = ServiceUtils.formatTime(duration);
                    String from = ServiceUtils.formatTime(currentPosition);
                    currentDuration.setText(from + " / ");
                    totalDuration.setText(to);
                    // Max is set before progress so that a position beyond the old max is not
                    // clamped. For example, at 90,000 of 180,000 ms the bar sits halfway and the
                    // labels read 01:30 / 03:00.
                    seeker.setMax(duration);
                    seeker.setProgress(currentPosition);
                }
            }
        }
    };

    public void release() {
    }

    public void refreshPlayerState() {
        // isServiceRunning runs twice, once for the log and once for the decision, and each call
        // scans the running-services list.
        Logger.log("service1111_isServiceRunning", String.valueOf(ServiceUtils.isServiceRunning(SongService.class.getName(), activity)));
        // Rebuilds the strip from static state, because broadcasts sent while this view was
        // detached never reached the receiver.
        if (ServiceUtils.isServiceRunning(SongService.class.getName(), activity)) {
            playerLayout.setVisibility(VISIBLE);
            nowPlayingName.setText(SongService.currentSongTitle);
            if (SongService.isLiveStream) {
                seekLayout.setVisibility(View.GONE);
            } else {
                seekLayout.setVisibility(View.VISIBLE);
            }
            // The icon choice mirrors the receiver: paused shows the play drawable, playing shows
            // the pause drawable.
            if (PlaybackState.isPaused) {
                playPauseButton.setImageResource(R.drawable.ic_play_controller_svg);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_pause_controller_svg);
            }
        } else {
            // No running service means no strip, whatever the last broadcast said.
            playerLayout.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without attaching so it can be added once at the end, after all children are
        // bound and configured.
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_view, this, false);

        bottomLayout = rootView.findViewById(R.id.bottom_parent_layout);

        competitionButton = rootView.findViewById(R.id.btn_competition);
        eventButton = rootView.findViewById(R.id.btn_event);
        liveButton = rootView.findViewById(R.id.btn_live);
        catchupButton = rootView.findViewById(R.id.btn_catchup);
        programButton = rootView.findViewById(R.id.btn_program);
        profileButton = rootView.findViewById(R.id.btn_profile);
        exclusiveButton = rootView.findViewById(R.id.btn_exclusive);
        moreButton = rootView.findViewById(R.id.btn_more);
        expoButton = rootView.findViewById(R.id.btn_expo);

        nowPlayingName = rootView.findViewById(R.id.text_playing_media_name);
        playPauseButton = rootView.findViewById(R.id.btn_play_pause);
        playerLayout = rootView.findViewById(R.id.rl_player);
        //seekbar
        seekLayout = rootView.findViewById(R.id.rl_seekbar);
        currentDuration = rootView.findViewById(R.id.seek_current_duration);
        totalDuration = rootView.findViewById(R.id.seek_total_duration);
        seeker = rootView.findViewById(R.id.seeker);
        progressBar = rootView.findViewById(R.id.progress_player);
        closeButton = rootView.findViewById(R.id.btn_close_playback);


        // This view handles every tap itself; handleNavClick tells the sources apart by view id.
        seeker.setOnSeekBarChangeListener(this);
        competitionButton.setOnClickListener(this);
        eventButton.setOnClickListener(this);
        liveButton.setOnClickListener(this);
        catchupButton.setOnClickListener(this);
        programButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        exclusiveButton.setOnClickListener(this);
        expoButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // setLabelAndIcon works here because each BottomBarSingleView's own onFinishInflate
        // already ran during the inflate call above.
        competitionButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_competition), R.drawable.ic_bottom_competition);
        eventButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_events), R.drawable.ic_bottom_events);
        liveButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_live), R.drawable.ic_bottom_live);
        catchupButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_catchup), R.drawable.ic_bottom_catchup);
        programButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_programs), R.drawable.ic_bottom_program);
        profileButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_profile), R.drawable.ic_bottom_profile);
        moreButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_more), R.drawable.ic_bottom_more);
        // The exclusive tab reuses the events icon.
        exclusiveButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_exclusive), R.drawable.ic_bottom_events);
        expoButton.setLabelAndIcon(activity.getString(R.string.bottom_bar_expo), R.drawable.ic_bottom_expo);
//set tab visibility
        moreButton.setVisibility(View.GONE);
        profileButton.setVisibility(View.GONE);
        eventButton.setVisibility(View.GONE);
        competitionButton.setVisibility(View.GONE);
        // Only these five tabs get their visibility from code. Live, catch-up, program and expo
        // keep whatever visibility the layout gives them.
        exclusiveButton.setVisibility(View.VISIBLE);


        addView(rootView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered after inflation, so every view the receiver touches is already bound.
        registerActions();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before the superclass detach. From here on, no playback broadcast reaches the view
        // until it is attached again.
        activity.unregisterReceiver(playbackReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded. The receiver's own setProgress calls report fromUser as
        // false, so they do not echo back as seek requests.
        if (fromUser) {
            Intent intent = new Intent();
            intent.setAction("ae.admedia.starfm.broadcastseekbar_activity");
            // The raw progress is sent, in the same millisecond units the receiver used for max.
            intent.putExtra("seek_position", progress);
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Clears the selected flag on all nine tabs, then sets it on the given view; passing null
     * leaves every tab unselected.
     */
    public void setSelected(View view) {
        Logger.log("view123aad", "setSelected");
        competitionButton.setSelected(false);
        eventButton.setSelected(false);
        liveButton.setSelected(false);
        catchupButton.setSelected(false);
        programButton.setSelected(false);
        profileButton.setSelected(false);
        moreButton.setSelected(false);
        exclusiveButton.setSelected(false);
        expoButton.setSelected(false);
        if (view != null) {
            view.setSelected(true);
        }
    }
}
