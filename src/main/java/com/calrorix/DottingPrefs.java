/*
 * Keeps the last dotting timestamp in a private SharedPreferences file named "txl.bat". The
 * preferences object is fetched once and cached statically, so the context of the first call
 * decides where it comes from.
 */
package com.calrorix;

import android.content.Context;
import android.content.SharedPreferences;

public class DottingPrefs {

    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("txl.bat", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static void putLongPref(final Context context, String key, long val) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        // apply updates the in-memory value at once and writes to disk asynchronously.
        editor.apply();
    }

    private static long getLongPref(Context context, String key, long defVal) {
        return getPrefs(context).getLong(key, defVal);
    }

    public static void setDottingTimestamp(Context context, long millis) {
        putLongPref(context,"dotting_timestamp",millis);
    }

    public static long getDottingTimestamp(Context context) {
        // 0 means no timestamp has been stored yet.
        return getLongPref(context,"dotting_timestamp",0L);
    }
}
