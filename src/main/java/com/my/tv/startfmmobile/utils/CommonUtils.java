/*
 * Static helpers shared across the app: random ids, external-app links, date comparison and time
 * formatting, Arabic month names, locale switching, analytics screen tracking, text sharing and
 * paint flags, a poll-submission lookup and Base64 encoding. Some helpers read settings from the
 * application component (language, submitted poll ids), so MyApplication must be set up before
 * they are called. The only static field is the date comparator, which builds its own formatters
 * on each call.
 */
package com.my.tv.startfmmobile.utils;

import ae.admedia.starfm.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.collect.Maps;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.tv.startfmmobile.MyApplication;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.AudioItems;
import com.my.tv.startfmmobile.model.EpisodeItem;
import com.my.tv.startfmmobile.model.MediaItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public class CommonUtils {
    /**
     * Builds a 32-character id, with each character picked independently from the 36 lowercase
     * letters and digits in chars.
     */
    public static String generateRandomId() {
        Random random = new Random();
        // This is the number of characters allowed
        int max = 32;
        StringBuilder randomNumber = new StringBuilder(max);
        // This is the chars that will be used for the generation
        String chars = "0123456789qwertyuiopasdfghjklzxcvbnm";
        for (int i = 0; i < max; i++) {
            randomNumber.append(chars.charAt(random.nextInt(chars.length())));
        }
        return randomNumber.toString();
    }

    /**
     * Chooses a link form by the installed version code of the package checked here. At or above
     * the threshold it wraps fnm in the web-modal URL, and below it opens the page by the
     * facebook_page_id resource. When the package is not installed, the lookup throws and fnm is
     * returned unchanged.
     */
    public static String getFacebookUrl(Context context, String fnm) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + fnm;
            } else {
                return "fb://page/" + context.getString(R.string.facebook_page_id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return fnm;
        }
    }

    /**
     * Orders yyyy-MM-dd strings by their parsed dates. Any failure, including a null or malformed
     * string, returns -1, so that entry counts as smaller. A new SimpleDateFormat is made per
     * call, so the shared static comparator holds no formatter state between calls.
     */
    public static Comparator<String> dateComparator = new Comparator<String>() {
        @Override
        public int compare(String s, String t1) {
            try {
                Date date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s);
                Date date2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(t1);
                return date1.compareTo(date2);
            } catch (Exception ignored) {
                return -1;
            }
        }
    };

    /**
     * Maps an English month name, matched exactly including case, to its Arabic name. Any other
     * input, including null, gives null, and the map is rebuilt on every call.
     */
    public static String translateMonthName(String monthInPrevLanguage) {
        HashMap<String, String> monthAhLanguage = Maps.newHashMap();
        monthAhLanguage.put("January", "يناير");
        monthAhLanguage.put("February", "فبراير");
        monthAhLanguage.put("March", "مارس");
        monthAhLanguage.put("April", "أبريل");
        monthAhLanguage.put("May", "مايو");
        monthAhLanguage.put("June", "يونيو");
        monthAhLanguage.put("July", "يوليو");
        monthAhLanguage.put("August", "أغسطس");
        monthAhLanguage.put("September", "سبتمبر");
        monthAhLanguage.put("October", "أكتوبر");
        monthAhLanguage.put("November", "نوفمبر");
        monthAhLanguage.put("December", "ديسمبر");
        return monthAhLanguage.get(monthInPrevLanguage);
    }

    /**
     * Reads the stored language code, which must not be null because it is lower-cased. The code
     * is then applied as the locale to both the given context's resources and the application
     * context's resources, so strings loaded through either follow it. Only resources loaded
     * afterwards change; text already shown keeps its language.
     */
    public static void setAppLanguage(Context context) {
        String newLanguage = MyApplication.getInstance().getComponent().getLanguage();

        Logger.log("default123_newLanguage", String.valueOf(newLanguage));

        Resources res = context.getResources();

        Configuration config = res.getConfiguration();
        Locale locale = new Locale(newLanguage.toLowerCase());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());


        res = context.getApplicationContext().getResources();
        config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Builds a screen name from the item and reports it to Firebase Analytics as the current
     * screen and as a VIEW_ITEM event with category screen. Episodes give source - show - season -
     * title, and audio items give Audio - source - title - title - id. Any other MediaItem type,
     * or null, reports nothing. context must be an Activity, because it is cast for
     * setCurrentScreen.
     */
    public static void trackScreen(Context context, MediaItem mediaItem) {
        String activityName = "";
        if (mediaItem instanceof EpisodeItem) {
            EpisodeItem episodeItem = (EpisodeItem) mediaItem;
            activityName = ServerConfig.getSourceName() + " - " + episodeItem.getShowName() + " - " + episodeItem.getSeasonName() + " - " + episodeItem.getTitle();
            Logger.log("screen1234_video", String.valueOf(activityName));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setCurrentScreen((Activity) context, activityName, null /* class override */);

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, activityName);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        } else if (mediaItem instanceof AudioItems.AudioItem) {
            AudioItems.AudioItem audioItem = (AudioItems.AudioItem) mediaItem;
            activityName = "Audio - " + ServerConfig.getSourceName() + " - " + audioItem.getTitle() + " - " + audioItem.getTitle() + " - " + audioItem.getId();
            Logger.log("screen1234_video", String.valueOf(activityName));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setCurrentScreen((Activity) context, activityName, null /* class override */);

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, activityName);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        }
    }

    /**
     * Starts a plain-text send intent directly, without a chooser, passing title and body as
     * extras.
     */
    public static void shareText(Context context, String title, String body) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }

    /**
     * ORs in the subpixel and anti-alias flags, so any paint flags already set are kept.
     */
    public static void setAntiAlias(@NonNull TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * oldFormat is a SimpleDateFormat pattern, not a date. The current instant is formatted with
     * it in the Asia/Dubai zone, parsed back, and formatted again in the fixed GMT+4 zone. Fields
     * missing from the pattern are lost in the round trip; with HH:mm, for example, only the clock
     * time survives. A parse failure returns the empty string.
     */
    public static String formatGmt4Time(String oldFormat) {
        String newDateString = "";
        SimpleDateFormat server = new SimpleDateFormat(oldFormat, Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("Asia/Dubai"));
        String dubaiTime = server.format(new Date());
        Logger.log("time1234_gmt", String.valueOf(dubaiTime));
        try {
            Date date = server.parse(dubaiTime);
            server.setTimeZone(TimeZone.getTimeZone("GMT+4"));

            newDateString = server.format(date);
            Logger.log("time1234_", String.valueOf(newDateString));
        } catch (ParseException e) {
            Logger.log("time1234_eeee", String.valueOf(e));
            e.printStackTrace();
        }

        return newDateString;
    }

    /**
     * The view intent is restricted to packageName. The activity is started
     * only if that package resolves a default handler for the URL. Otherwise it returns false so
     * the caller can fall back.
     */
    public static boolean openAppIfInstalled(@NonNull Context act, String packageName, String playUrl) {
        boolean playAppSuccess = false;
        Uri uri = Uri.parse(playUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        PackageManager manager = act.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() > 0) {
            act.startActivity(intent);
            playAppSuccess = true;
        }
        return playAppSuccess;
    }

    public static boolean isSaved(@NonNull String pollId) {
        // check if the poll id exists in the submitted set.
        boolean isExist = false;
        Set<String> savedItems = MyApplication.getInstance().getComponent().getPollSubmitted();
        // A null or empty set yields false; otherwise the result is whether the set contains
        // pollId.
        if (savedItems != null) {
            for (int i = 0; i < savedItems.size(); i++) {
                if (savedItems.contains(pollId)) {
                    isExist = true;
                }
            }
        }
        return isExist;
    }

    @NonNull
    public static String base64Encode(String baseNumber) {
        if (baseNumber == null) {
            baseNumber = "";
        }
        String base64 = Base64.encodeToString(baseNumber.trim().getBytes(), Base64.DEFAULT);

        return base64;
    }

}
