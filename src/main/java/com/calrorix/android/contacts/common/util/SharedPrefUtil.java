/*
 * Keeps one SharedPreferences file for the SDK behind a lazily created singleton, stores the
 * collection-control JSON, and works out when the process started.
 */
package com.calrorix.android.contacts.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;

/** The SDK's own preferences. */
public class SharedPrefUtil {
    private static final String COLLECTION_CONTROL = "collection_control";
    private static SharedPrefUtil instance;
    private final SharedPreferences prefs;

    private SharedPrefUtil(Context context) {
        prefs = context.getSharedPreferences("ted_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefUtil getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton never holds on to an activity.
            instance = new SharedPrefUtil(context.getApplicationContext());
        }
        return instance;
    }

    /** When this process started, in milliseconds since the epoch. */
    public String getAppStartTime() {
        // Time since the process started, taken from the monotonic clock, is subtracted from the
        // wall-clock time now. For example, 5000 ms elapsed gives now minus 5000.
        long sinceStart = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        return String.valueOf(System.currentTimeMillis() - sinceStart);
    }

    public String getCollectionControlJson() {
        return prefs.getString(COLLECTION_CONTROL, null);
    }

    public boolean setCollectionControlJson(String json) {
        // commit writes synchronously and returns whether the write succeeded.
        return prefs.edit().putString(COLLECTION_CONTROL, json).commit();
    }
}
