package com.my.tv.startfmmobile.config;

import ae.admedia.starfm.R;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging, screen measuring and date formatting helpers shared by the screens and adapters.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logValue(String tag, String value) {
        Log.v(tag, String.valueOf(value));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Uses the system density, for callers that have no context at hand.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * For example, 20 dp at density 3 gives 60 px.
     */
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The spacing in px taken by the given number of dp of padding; 20 at density 2 gives 40.
     */
    public static float getSpacing(Context context, int spacing) {
        return dpToPx(context, spacing);
    }

    /**
     * The options every image load applies: a placeholder while loading and an error image.
     */
    public static RequestOptions getImageOptions() {
        return new RequestOptions()
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.img_placeholder_error);
    }

    /**
     * Reformats a date or time text, e.g. ("18:30:00", "HH:mm:ss", "HH:mm") gives "18:30". Returns
     * null when the text is null or does not match fromPattern.
     */
    public static String formatDate(String text, String fromPattern, String toPattern) {
        if (text == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(text);
            return new SimpleDateFormat(toPattern, Locale.US).format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Formats a length as mm:ss, or h:mm:ss when it reaches an hour or showHours is set. For
     * example, 125000 ms gives "02:05".
     */
    public static String formatDuration(long millis, boolean showHours) {
        long seconds = millis / 1000 % 60;
        long minutes = millis / (1000 * 60) % 60;
        long hours = millis / (1000 * 60 * 60);
        if (hours > 0 || showHours) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
