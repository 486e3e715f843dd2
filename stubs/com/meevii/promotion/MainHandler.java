/*
 * Stand-in for the maker's promotion library, which no registry serves: runs work on the main
 * looper.
 */
package com.meevii.promotion;

public class MainHandler {
    public static void post(Runnable runnable) {
        com.meevii.library.base.MainHandler.post(runnable);
    }
}
