/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.listener;

import com.meevii.library.ads.bean.AbsAd;

public class SimpleAdListener {
    public void onAdLoaded(AbsAd ad) {
    }

    public void onAdLoadFailed(AbsAd ad) {
    }

    public void onAdDisplayed(AbsAd ad) {
    }

    public void onAdClosed(AbsAd ad) {
    }
}
