/*
 * Stand-in for the maker's utility library, which no registry serves: reads and writes the
 * app's default SharedPreferences, the ones the settings screen writes.
 */
package com.meevii.library.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.dialer.App;

public class Preferences {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
