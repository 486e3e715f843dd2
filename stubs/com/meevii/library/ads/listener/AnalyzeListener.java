/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.listener;

import com.meevii.library.ads.bean.AbsAd;

public interface AnalyzeListener {
    void sendAdsEvent(String placement, String platform, String action);

    void sendAdsEvent(AbsAd ad, String action);

    void sendAdFaildEvent(AbsAd ad, String reason);
}
