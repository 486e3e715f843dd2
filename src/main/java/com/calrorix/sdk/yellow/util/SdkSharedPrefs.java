/*
 * Reads and writes two values in the "ted_sdk" preferences file, which SysInfoUtil also uses: an
 * SDK version that defaults to 0 and an Indian-segment-loaded flag that defaults to false. Writes
 * use apply, so later reads see them at once while they are saved to disk without blocking.
 */
package com.calrorix.sdk.yellow.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkSharedPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ted_sdk", Context.MODE_PRIVATE);
    }

    public static int getTedSdkVersion(Context context) {
        return prefs(context).getInt("ted_sdk_version", 0);
    }

    public static void setTedSdkVersion(Context context, int version) {
        prefs(context).edit().putInt("ted_sdk_version", version).apply();
    }

    public static boolean isIndianSegmentDataLoaded(Context context) {
        return prefs(context).getBoolean("indian_segment_loaded", false);
    }

    public static void setIndianSegmentDataLoaded(Context context, boolean loaded) {
        prefs(context).edit().putBoolean("indian_segment_loaded", loaded).apply();
    }
}
