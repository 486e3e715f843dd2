/*
 * Supplies the ad setup that InitConfig asks for: the supported placement keys, the placements
 * exempt from the show interval, a release flag, and the analytics listener. newAdObject turns a
 * unit config's platform and type strings into a concrete ad object. A pair it does not recognise
 * is handed to the base getNewObject. The analytics listener reports only show events.
 */
package com.dalriren.ad;

import android.text.TextUtils;

import com.dalriren.ad.admob.AdvanceNativeBannerList;
import com.dalriren.ad.admob.AdvanceNativeCallReceive;
import com.dalriren.ad.admob.AdvanceNativeInterceptPrompt;
import com.dalriren.ad.fb.FbNativeBannerList;
import com.dalriren.ad.fb.FbNativeCallReceive;
import com.dalriren.ad.fb.FbNativeInterceptPrompt;
import com.dalriren.ad.promote.MeeviiPromoteCallReceive;
import com.dalriren.util.AnalyzeUtils;
import com.meevii.ad.AdmobNativeInterstitial;
import com.meevii.ad.FacebookNativeInterstitial;
import com.meevii.library.ads.InitConfig;
import com.meevii.library.ads.bean.AbsAd;
import com.meevii.library.ads.config.JAdUnitConfig;
import com.meevii.library.ads.listener.AnalyzeListener;
import com.meevii.library.ads.utils.AdPlatformUtils;
import com.socks.library.KLog;

public class CallerAdsConfig extends InitConfig {

    /**
     * Compared with adUnitPlatform in newAdObject, next to the literal platform strings "fb" and
     * "admob".
     */
    public static final String PLATFORM_MEEVII_STRING = "meevii";

    /**
     * Placement keys that getAdSupposePosition returns and that PhoneStatusListener.preloadAds
     * passes to AdsManager.
     */
    public static final String POSITION_CALL_EXIT_INTER = "callExitInter";
    public static final String POSITION_CALL_LOG_LIST = "callLogList";
    public static final String POSITION_APP_EXIT_INTER = "appExitInter";
    public static final String POSITION_CALL_RECEIVE = "callReceiveActivity";

    public static final String POSITION_CALL_NOTE_IN_PAGE_INTER = "callInPageInter";
    public static final String POSITION_CALL_EXIT_NATIVE_INTER = "callExitNativeInter";
    public static final String POSITION_CALL_IN_PAGE_NATIVE_INTER = "callInPageNativeInter";

    /**
     * Unit type strings matched exactly and case-sensitively against adUnitType in newAdObject's
     * switches.
     */
    private static final String AD_TYPE_ADMOB_ADV_CALL_LOG = "admobAdvCallLog";
    private static final String AD_TYPE_ADMOB_ADV_INTERCEPT_PROMPT = "admobAdvInterceptPrompt";
    private static final String AD_TYPE_ADMOB_ADVANCED_CALL = "admobAdvancedCall";

    private static final String AD_TYPE_FB_ADV_CALL_LOG = "fbAdvCallLog";
    private static final String AD_TYPE_FB_ADVANCED_CALL = "fbAdvancedCall";
    private static final String AD_TYPE_FB_ADV_INTERCEPT_PROMPT = "fbAdvInterceptPrompt";
    /**
     * Both the "fb" and the "admob" branches accept this type, each mapping it to its own
     * interstitial class.
     */
    private static final String STRING_NATIVE_INTERSTITIAL = "nativeInterstitial";
    private static final String MEEVII_PROMOTE_ADVANCED_CALL = "meeviiAdvCallReceive";



    @Override
    public String[] getAdSupposePosition() {
        // Lists all seven placement constants; a key not listed here is not declared as supported.
        return new String[]{POSITION_CALL_EXIT_INTER,
                POSITION_CALL_LOG_LIST,POSITION_APP_EXIT_INTER,
                POSITION_CALL_RECEIVE,POSITION_CALL_NOTE_IN_PAGE_INTER,
                POSITION_CALL_EXIT_NATIVE_INTER,POSITION_CALL_IN_PAGE_NATIVE_INTER};
                
    }

    @Override
    public String getPositionSplashAd() {
        // Returning null means no splash placement is supplied.
        return null;
    }

    /**
     * 让去掉interval判断，被该interval限制住的所有广告位都不用去走频率判断
     */
    @Override
    public String[] getWhiteListWithoutShowInterval() {
        // Only the app-exit interstitial is exempt from the show-interval check.
        return new String[]{POSITION_APP_EXIT_INTER};
    }


    @Override
    public boolean isRelease() {
        // Always reports release mode.
        return true;
    }

    @Override
    public AbsAd newAdObject(JAdUnitConfig jAdUnitConfig) {
        // A null or empty platform or type returns null without reaching getNewObject.
        if (!TextUtils.isEmpty(jAdUnitConfig.adUnitPlatform) && !TextUtils.isEmpty(jAdUnitConfig.adUnitType)) {
            // Example: platform "admob" with type "nativeInterstitial" yields
            // AdmobNativeInterstitial. Platform "fb" with type "admobAdvCallLog" matches no case
            // and falls through to getNewObject.
            if (jAdUnitConfig.adUnitPlatform.equals("fb")) {
                switch (jAdUnitConfig.adUnitType) {
                    case AD_TYPE_FB_ADV_CALL_LOG:
                        return new FbNativeBannerList();
                    case AD_TYPE_FB_ADV_INTERCEPT_PROMPT:
                        return new FbNativeInterceptPrompt();
                    case AD_TYPE_FB_ADVANCED_CALL:
                        return new FbNativeCallReceive();
                    case STRING_NATIVE_INTERSTITIAL:
                        return new FacebookNativeInterstitial();
                }
            }
            else if (jAdUnitConfig.adUnitPlatform.equals("admob")) {
                switch (jAdUnitConfig.adUnitType) {
                    case AD_TYPE_ADMOB_ADV_CALL_LOG:
                        return new AdvanceNativeBannerList();
                    case AD_TYPE_ADMOB_ADV_INTERCEPT_PROMPT:
                        return new AdvanceNativeInterceptPrompt();
                    case AD_TYPE_ADMOB_ADVANCED_CALL:
                        return new AdvanceNativeCallReceive();
                    case STRING_NATIVE_INTERSTITIAL:
                        return new AdmobNativeInterstitial();
                }
            }else if (jAdUnitConfig.adUnitPlatform.equals(PLATFORM_MEEVII_STRING)) {
                switch (jAdUnitConfig.adUnitType) {
                    // The third platform knows only this one type.
                    case MEEVII_PROMOTE_ADVANCED_CALL:
                        return new MeeviiPromoteCallReceive();
                }
            }
            // Reached by any non-empty pair that no case returned for, including an unknown
            // platform.
            return getNewObject(jAdUnitConfig);
        }
        return null;
    }

    @Override
    public AnalyzeListener getAnalyzeListener() {
        return new AnalyzeListener() {
            @Override
            public void sendAdsEvent(String placement, String platform, String action) {

            }

            @Override
            public void sendAdsEvent(AbsAd absAd, String action) {
                // Only the "show" action is tracked; every other action is dropped.
                if ("show".equals(action)) {
                    KLog.e("sendAdsEvent", "placementKye:" + absAd.placementKey + " platform:" + absAd.adUnitPlatform);
                    // Reports the placement key, the platform that AdPlatformUtils resolves from
                    // the unit id and platform, and the unit id.
                    AnalyzeUtils.trackService(absAd.placementKey, AdPlatformUtils.getAdPlatform(absAd.adUnitId, absAd.adUnitPlatform), absAd.adUnitId);
                }
            }

            @Override
            public void sendAdFaildEvent(AbsAd absAd, String reason) {

            }
        };
    }


}
