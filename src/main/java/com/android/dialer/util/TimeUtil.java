package com.android.dialer.util;

import java.util.Locale;

public class TimeUtil {
    /** A call's length as "m:ss", or "h:mm:ss" from an hour on. */
    public static String getTimeFromMillisecond(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
