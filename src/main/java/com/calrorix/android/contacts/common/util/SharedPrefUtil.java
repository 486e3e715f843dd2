package com.calrorix.android.contacts.common.util;

import android.content.Context;
import android.content.SharedPreferences;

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
            instance = new SharedPrefUtil(context.getApplicationContext());
        }
        return instance;
    }

    public String getCollectionControlJson() {
        return prefs.getString(COLLECTION_CONTROL, null);
    }

    public boolean setCollectionControlJson(String json) {
        return prefs.edit().putString(COLLECTION_CONTROL, json).commit();
    }
}
