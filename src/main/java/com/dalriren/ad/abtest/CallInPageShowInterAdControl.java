/*
 * Caps the daily number of full-screen ads on the incoming-call page and can delay them.
 * setAbTestData reads the cap and a wait time from a ConfigSource. showInter checks today's count,
 * then either shows the ads at once or posts the show to the main handler after waitTime. The show
 * requests an interstitial and a native interstitial, and each display adds one to a Preferences
 * counter under "call-todayShowCount". That counter resets when the "call-isToday" stamp is not
 * today, so it is kept apart from the call-exit cap's count.
 */
package com.dalriren.ad.abtest;

import android.content.Context;
import android.text.format.DateUtils;

import com.dalriren.PhoneStatus;
import com.dalriren.PhoneStatusListener;
import com.meevii.activity.NativeInterstitialActivity;
import com.meevii.library.ads.AdsManager;
import com.meevii.library.ads.abtest.ConfigSource;
import com.meevii.library.ads.abtest.IABTestConfig;
import com.meevii.library.ads.bean.AbsAd;
import com.meevii.library.ads.listener.SimpleAdListener;
import com.meevii.library.base.MainHandler;
import com.meevii.library.base.Preferences;
import com.socks.library.KLog;

/**
 * CallIn 页面展示全屏广告的配置
 */
public class CallInPageShowInterAdControl        implements IABTestConfig {

    public static final String TAG = "CallInPageShowInterAdControl";

    private int showInterCount;

    /**
     * Read as an int and widened to long; a value of 0 or less means no delay.
     */
    private long waitTime;

    @Override
    public void setAbTestData(ConfigSource source){
        showInterCount = source.getInt("dailyShowCallInterCount");
        waitTime =  source.getInt("callInterShowWaitTime");
    }

    @Override
    public String toString() {
        return "CallInPageShowInterAdControl{" +
                "showInterCount=" + showInterCount +
                ", waitTime=" + waitTime +
                '}';
    }

    public boolean isShowCallInter() {
        // A cap of 0 or less disables these ads. With a cap of 3, counts 0 to 2 pass.
        if (showInterCount <= 0) {
            return false;
        }
        return getTodayShowCount() < showInterCount;
    }

    private int getTodayShowCount() {
        // DateUtils.isToday compares the stamp with the current local day. The default stamp of 0
        // forces a reset on first use.
        if (!isToday()) {
            Preferences.setInt("call-todayShowCount", 0);
            Preferences.setLong("call-isToday", System.currentTimeMillis());
        }
        return Preferences.getInt("call-todayShowCount", 0);
    }

    private void addShowCount() {
        Preferences.setInt("call-todayShowCount", Preferences.getInt("call-todayShowCount", 0) + 1);
    }

    private boolean isToday() {
        return DateUtils.isToday(Preferences.getLong("call-isToday", 0L));
    }

    public void showInter(Context context){
        if (!isShowCallInter()) {
            return ;
        }
        KLog.e("showInter","CallInPageShowInterAdControl");
        if (waitTime <= 0) {
            realShowInter(context);
        } else {
            // The cap is checked only before the wait, not again when the delayed show runs.
            MainHandler.postDelay(() -> realShowInter(context), waitTime);
        }
    }

    private void realShowInter(Context context) {

        AdsManager.showInterAds("callInPageInter", new SimpleAdListener() {
            @Override
            public void onAdLoaded(AbsAd ad) {
                super.onAdLoaded(ad);
            }

            @Override
            public void onAdDisplayed(AbsAd ad) {
                super.onAdDisplayed(ad);
                addShowCount();
            }
        });

        //原生插页
        NativeInterstitialActivity.showAd(context, "callInPageNativeInter", new SimpleAdListener() {
            @Override
            public void onAdLoaded(AbsAd ad) {
                super.onAdLoaded(ad);
            }
            @Override
            public void onAdDisplayed(AbsAd ad) {
                super.onAdDisplayed(ad);
                addShowCount();
            }
        });


        //清除预加载超时
        ((PhoneStatusListener) PhoneStatus.getInstance().getCallStateCallback()).clearAdsPreloadCallInPageTime();
    }

}
