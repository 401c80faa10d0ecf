// Stand-in for Firebase Analytics: Google's services can't be reached here, so logged events and the
// current screen name are kept in memory (static, as the app asks for an instance many times) for a
// test to read; reset() clears them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    public static final class Event {
        public static final String VIEW_ITEM = "view_item";

        private Event() {
        }
    }

    /** One logged event: its name and a copy of its parameters (null when none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static final List<LoggedEvent> EVENTS = new ArrayList<>();
    private static String currentScreen;
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        synchronized (FirebaseAnalytics.class) {
            currentScreen = screenName;
        }
    }

    public void logEvent(String name, Bundle params) {
        synchronized (FirebaseAnalytics.class) {
            EVENTS.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
        }
    }

    public static synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized String getCurrentScreen() {
        return currentScreen;
    }

    public static synchronized void reset() {
        EVENTS.clear();
        currentScreen = null;
    }
}
