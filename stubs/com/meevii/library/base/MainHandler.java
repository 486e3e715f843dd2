/*
 * Stand-in for the maker's utility library, which no registry serves: runs work on the main
 * looper.
 */
package com.meevii.library.base;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
