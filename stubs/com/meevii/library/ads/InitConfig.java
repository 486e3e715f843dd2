/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads;

import com.meevii.library.ads.bean.AbsAd;
import com.meevii.library.ads.config.JAdUnitConfig;
import com.meevii.library.ads.listener.AnalyzeListener;

public abstract class InitConfig {
    public abstract String[] getAdSupposePosition();

    public abstract String getPositionSplashAd();

    public abstract String[] getWhiteListWithoutShowInterval();

    public abstract boolean isRelease();

    public abstract AbsAd newAdObject(JAdUnitConfig config);

    public abstract AnalyzeListener getAnalyzeListener();

    /** The library's own ad types; the stand-in knows none. */
    public AbsAd getNewObject(JAdUnitConfig config) {
        return null;
    }
}
