/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.activity;

import android.content.Context;

import com.meevii.library.ads.listener.SimpleAdListener;

public class NativeInterstitialActivity {
    /** Shows nothing: there is no ad. */
    public static void showAd(Context context, String position, SimpleAdListener listener) {
    }
}
