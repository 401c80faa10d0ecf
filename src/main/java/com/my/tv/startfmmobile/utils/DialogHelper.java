/*
 * Builds the app's full-screen custom dialogs. Each method inflates a layout into a Dialog styled
 * with ThemeDialog, wires its buttons, stretches the window to the parent and shows it; nothing is
 * kept after show returns. The sign-in dialog routes to MainActivity. The trending dialog fills
 * itself from an EpisodeItem, can start SongService for playback, and hands sharing back to the
 * caller through ShareListener.
 */
package com.my.tv.startfmmobile.utils;

import ae.admedia.starfm.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.services.SongService;

public class DialogHelper {

    /**
     * Tapping sign-up opens MainActivity with req_frag 13 and then dismisses the dialog.
     */
    public static void showSignInDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_not_sign_in);

        TextView textIns = dialog.findViewById(R.id.text_ins);
        TextView btnSignUp = dialog.findViewById(R.id.btn_sign_up);

        CommonUtils.setAntiAlias(textIns);
        CommonUtils.setAntiAlias(btnSignUp);

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("req_frag", 13);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        // setLayout is applied after setContentView and before show so the themed window fills the
        // screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Fills the views from episode when it is not null; otherwise they keep their layout defaults
     * and the layer view stays as inflated. Tapping the background or cancel dismisses, and
     * setCancelable lets back dismiss too. Share calls the listener without closing the dialog.
     */
    public static void showTrendingDialog(Context context, EpisodeItem episode, ShareListener listener){

        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_trending);
        dialog.setCancelable(true);

        TextView title = dialog.findViewById(R.id.event_name);
        TextView date = dialog.findViewById(R.id.event_date);
        TextView description = dialog.findViewById(R.id.event_description);
        View layer = dialog.findViewById(R.id.view_layer);
        FrameLayout dialog_parent = dialog.findViewById(R.id.dialog_parent);

        ImageView sub_image1 = dialog.findViewById(R.id.sub_image1);

        ImageView btnPlay = dialog.findViewById(R.id.btn_play);
        ImageView btnShare = dialog.findViewById(R.id.btn_share);
        ImageView btnCancel = dialog.findViewById(R.id.btn_cancel);

       CommonUtils.setAntiAlias(title);
       CommonUtils.setAntiAlias(date);
       CommonUtils.setAntiAlias(description);

        Logger.log("image123_url", String.valueOf(episode != null ? episode.getDescription() : null));
        if(episode != null) {

            String thumb = episode.getThumbnail();
            title.setText(Html.fromHtml(episode.getTitle()));
            description.setText(Html.fromHtml(episode.getDescription()));

            // A thumbnail that is empty or the text null sets the image height to the screen width
            // minus 40dp converted to pixels.
            if (TextUtils.isEmpty(thumb) || thumb.equalsIgnoreCase("null")) {

                sub_image1.getLayoutParams().height = Logger.getScreenWidth(context) - Logger.dpToPx(40);
            }

            // Relative image paths are served from the analytics CDN
            if (thumb != null && !thumb.contains("http")) {
                thumb = "https://images.example/analytics/" + thumb;
            }

            if (thumb != null && !thumb.contains("https") && thumb.contains("http")) {
                thumb = thumb.replace("http", "https");
            }

            Logger.log("image123_url", String.valueOf(thumb));
            // Glide loads asynchronously into sub_image1 with the shared image options; thumb may
            // still be null here when the episode has none.
            Glide.with(context).load(thumb)
                    .apply(Logger.getImageOptions())
                    .into(sub_image1);

            // The play button is shown only when the audio URL is non-empty and not the text null.
            if(!TextUtils.isEmpty(episode.getAudioUrl()) && !episode.getAudioUrl().equals("null")){
                btnPlay.setVisibility(View.VISIBLE);
            }
            else{
                btnPlay.setVisibility(View.GONE);
            }

            layer.setVisibility(View.GONE);
        }


        dialog_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same check is repeated at click time. The title is stored in the static
                // SongService.currentSongTitle before the service starts, and only the episode id
                // is sent, as song_id.
                if(!TextUtils.isEmpty(episode.getAudioUrl()) && !episode.getAudioUrl().equals("null")){

                    Intent msgIntent = new Intent(context, SongService.class);
                    SongService.currentSongTitle = episode.getTitle();
                    msgIntent.putExtra("song_id", episode.getId());

                    context.startService(msgIntent);

                    dialog.dismiss();
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is left to the caller; with a null listener the button does nothing.
                if(listener != null){
                    listener.onShare();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Callback fired by the trending dialog's share button.
     */
    public interface ShareListener {
        void onShare();
    }
}
