/*
 * Stand-in for the maker's analytics service, which is not rebuilt: each event is only logged.
 */
package com.meevii.common.analyze;

import android.util.Log;

import java.util.Arrays;

public class Analyze {
    private static final String TAG = "Analyze";

    public static void trackUI(String... params) {
        Log.i(TAG, "ui " + Arrays.toString(params));
    }

    public static void trackService(String... params) {
        Log.i(TAG, "service " + Arrays.toString(params));
    }

    public static void screenView(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }
}
