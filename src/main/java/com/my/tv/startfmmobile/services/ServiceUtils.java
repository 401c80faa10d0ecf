/*
 * Two static helpers. One renders a millisecond count as a clock string for the player's seek
 * labels. The other asks ActivityManager whether a given service class from a fixed package is
 * among the running services.
 */
package com.my.tv.startfmmobile.services;

import android.app.ActivityManager;
import android.content.Context;

import com.my.tv.startfmmobile.config.Logger;

public class ServiceUtils {

    // Formats milliseconds as [h:]mm:ss
    public static String formatTime(int time) {
        // Integer division strips each unit. For example, 3,725,000 ms gives 5 seconds, 2 minutes
        // and 1 hour, producing 1:02:05, while 65,000 ms gives 01:05 with no hour part.
        long seconds = time / 1000 % 60;
        long minutes = time / (1000 * 60) % 60;
        long hours = time / (1000 * 60 * 60);

        String out = "";

        if (seconds < 10) {
            out = "0" + seconds;
        } else {
            out = "" + seconds;
        }

        if (minutes < 10) {
            out = "0" + minutes + ":" + out;
        } else {
            out = "" + minutes + ":" + out;
        }

        if (hours > 0) {
            out = "" + hours + ":" + out;
        }

        return out;
    }

    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            // Both the class name and the package must match. The first hit is logged and returns
            // true, and false is returned when nothing matches.
            if (serviceName.equals(service.service.getClassName()) && "ae.admedia.starfm".equals(service.service.getPackageName())) {
                Logger.log("servic234533_name", String.valueOf(service.service.getClassName()));
                Logger.log("servic234533_getPackageName", String.valueOf(service.service.getPackageName()));
                return true;
            }
        }
        return false;
    }
}
