/*
 * Caps how many full-screen ads are shown after a call event each day. setAbTestData loads the
 * daily limit from a ConfigSource. showInter checks today's count against that limit, then
 * requests both an interstitial and a native interstitial. Each displayed ad adds one to a count
 * kept in Preferences under "todayShowCount", and the "isToday" day stamp decides when that count
 * resets. After requesting the ads it clears the call-exit preload timer on the phone status
 * listener.
 */
package com.dalriren.ad.abtest;

import android.content.Context;

import com.dalriren.PhoneStatus;
import com.dalriren.PhoneStatusListener;
import com.meevii.activity.NativeInterstitialActivity;
import com.meevii.library.ads.AdsManager;
import com.meevii.library.ads.abtest.ConfigSource;
import com.meevii.library.ads.abtest.IABTestConfig;
import com.meevii.library.ads.bean.AbsAd;
import com.meevii.library.ads.listener.SimpleAdListener;
import com.meevii.library.base.DateUtil;
import com.meevii.library.base.Preferences;
import com.socks.library.KLog;

public class ABTestCallEventExitInterADConfig implements IABTestConfig {

    public static final String TAG = "ABTestCallEventExitInterADConfig";

    // 每日展示全屏广告的次数 包括interAds&&nativeInterAds
    private int showCallEventInterCount;

    public  ABTestCallEventExitInterADConfig(){

    }

    public boolean isShowCallEventInter() {
        if (showCallEventInterCount <= 0) {
            return false;
        }
        // With a limit of 2, counts of 0 and 1 allow a show and a count of 2 blocks it.
        return getTodayShowCount() < showCallEventInterCount;
    }

    private int getTodayShowCount() {
        // The stamp defaults to 0, so the very first call resets the count and stamps the day.
        // Resetting before the read keeps yesterday's count from blocking today.
        if (!isToday()) {
            Preferences.setInt("todayShowCount", 0);
            Preferences.setLong("isToday", System.currentTimeMillis());
        }
        return Preferences.getInt("todayShowCount", 0);
    }

    public void addShowCount() {
        Preferences.setInt("todayShowCount", Preferences.getInt("todayShowCount", 0) + 1);
    }

    private boolean isToday() {
        // True when the saved stamp falls in the current day as DateUtil.isInToday judges it.
        return DateUtil.isInToday(Preferences.getLong("isToday", 0L));
    }

    @Override
    public void setAbTestData(ConfigSource source){
        // Reads the daily limit from the config key "showCallEventInterCount".
        showCallEventInterCount = source.getInt("showCallEventInterCount");
    }



    @Override
    public String toString() {
        return "ABTestCallEventExitInterADConfig{" +
                "showCallEventInterCount=" + showCallEventInterCount +
                '}';
    }

    public void showInter(Context context){
        if (!isShowCallEventInter()) {
            return ;
        }
        KLog.e("showInter","ABTestCallEventExitInterADConfig");

        // Both ads below are requested on the same call, so one call can add two to the count if
        // both display.
        realShowInter(context);
    }

    private void realShowInter(Context context) {

        //普通插页
        AdsManager.showInterAds("callExitInter", new SimpleAdListener() {
            @Override
            public void onAdDisplayed(AbsAd ad) {
                super.onAdDisplayed(ad);
                addShowCount();
            }

            @Override
            public void onAdLoadFailed(AbsAd ad) {
                super.onAdLoadFailed(ad);
            }

            @Override
            public void onAdClosed(AbsAd ad) {
                super.onAdClosed(ad);
            }
        });


        //原生插页
        NativeInterstitialActivity.showAd(context, "callExitNativeInter", new SimpleAdListener() {
            @Override
            public void onAdDisplayed(AbsAd ad) {
                super.onAdDisplayed(ad);
                addShowCount();
            }
        });


        //清除预加载超时
        ((PhoneStatusListener) PhoneStatus.getInstance().getCallStateCallback()).clearCallExitInterPreloadTimer();
    }
}
