/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.meevii.library.ads.listener.SimpleAdListener;

public class AdsManager {
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    /** Nothing is attached: there is no ad to show. */
    public static boolean attachAdView(Context context, String position) {
        return false;
    }

    public static boolean attachAdView(Context context, String position, ViewGroup container,
                                       SimpleAdListener listener, boolean showLoading) {
        return false;
    }

    public static void requestAdBackground(Context context, String position) {
    }

    public static void showInterAds(String position, SimpleAdListener listener) {
    }

    public static void clearAdView(String position) {
    }
}
