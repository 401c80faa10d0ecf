// Stand-in for Adjust (ad attribution): the attribution service can't be reached here, so this
// only remembers what it is told (config, push token, tracked event tokens, resume/pause state) in
// static fields a test can read; reset() clears them. As in the real SDK, events and resume/pause
// calls made before onCreate has been given a usable config are dropped.
package com.adjust.sdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static AdjustConfig config;
    private static String pushToken;
    private static final List<String> TRACKED_EVENTS = new ArrayList<>();
    private static boolean resumed;
    private static int resumeCount;
    private static int pauseCount;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /** True once onCreate has been given a config with a non-empty app token. */
    public static synchronized boolean isEnabled() {
        return config != null && config.getAppToken() != null && !config.getAppToken().isEmpty();
    }

    public static synchronized void onResume() {
        if (isEnabled()) {
            resumed = true;
            resumeCount++;
        }
    }

    public static synchronized void onPause() {
        if (isEnabled()) {
            resumed = false;
            pauseCount++;
        }
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (isEnabled() && event != null && event.eventToken != null) {
            TRACKED_EVENTS.add(event.eventToken);
        }
    }

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }

    public static synchronized List<String> getTrackedEventTokens() {
        return new ArrayList<>(TRACKED_EVENTS);
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }

    public static synchronized int getResumeCount() {
        return resumeCount;
    }

    public static synchronized int getPauseCount() {
        return pauseCount;
    }

    public static synchronized void reset() {
        config = null;
        pushToken = null;
        TRACKED_EVENTS.clear();
        resumed = false;
        resumeCount = 0;
        pauseCount = 0;
    }
}
