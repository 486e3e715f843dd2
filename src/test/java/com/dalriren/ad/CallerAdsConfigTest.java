package com.dalriren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.dialer.ProcessState;
import com.android.dialer.R;
import com.dalriren.ad.admob.AdvanceNativeBannerList;
import com.dalriren.ad.admob.AdvanceNativeCallReceive;
import com.dalriren.ad.admob.AdvanceNativeInterceptPrompt;
import com.dalriren.ad.fb.FbNativeBannerList;
import com.dalriren.ad.fb.FbNativeCallReceive;
import com.dalriren.ad.fb.FbNativeInterceptPrompt;
import com.dalriren.ad.promote.MeeviiPromoteCallReceive;
import com.meevii.ad.AdmobNativeInterstitial;
import com.meevii.ad.FacebookNativeInterstitial;
import com.meevii.library.ads.bean.AbsAd;
import com.meevii.library.ads.config.JAdUnitConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallerAdsConfigTest {
    private static final AbsAd FROM_LIBRARY = new AdmobNativeInterstitial();

    private final CallerAdsConfig config = new CallerAdsConfig() {
        @Override
        public AbsAd getNewObject(JAdUnitConfig jAdUnitConfig) {
            return FROM_LIBRARY;
        }
    };

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    private static JAdUnitConfig unit(String platform, String type) {
        JAdUnitConfig unit = new JAdUnitConfig();
        unit.adUnitPlatform = platform;
        unit.adUnitType = type;
        return unit;
    }

    private Class<?> adFor(String platform, String type) {
        return config.newAdObject(unit(platform, type)).getClass();
    }

    @Test
    public void adObjectsByPlatformAndType() {
        assertEquals(FbNativeBannerList.class, adFor("fb", "fbAdvCallLog"));
        assertEquals(FbNativeInterceptPrompt.class, adFor("fb", "fbAdvInterceptPrompt"));
        assertEquals(FbNativeCallReceive.class, adFor("fb", "fbAdvancedCall"));
        assertEquals(FacebookNativeInterstitial.class, adFor("fb", "nativeInterstitial"));
        assertEquals(AdvanceNativeBannerList.class, adFor("admob", "admobAdvCallLog"));
        assertEquals(AdvanceNativeInterceptPrompt.class, adFor("admob", "admobAdvInterceptPrompt"));
        assertEquals(AdvanceNativeCallReceive.class, adFor("admob", "admobAdvancedCall"));
        assertEquals(AdmobNativeInterstitial.class, adFor("admob", "nativeInterstitial"));
        assertEquals(MeeviiPromoteCallReceive.class, adFor("meevii", "meeviiAdvCallReceive"));

        // The started app hands the call-receive ads their layout.
        assertEquals(R.layout.ad_admob,
                new AdvanceNativeCallReceive().getAbTestConfig().getLayoutRes("ad_admob"));
    }

    @Test
    public void emptyAndUnknownUnits() {
        assertNull(config.newAdObject(unit("", "fbAdvCallLog")));
        assertNull(config.newAdObject(unit("fb", null)));
        assertSame(FROM_LIBRARY, config.newAdObject(unit("FB", "fbAdvCallLog")));
        assertSame(FROM_LIBRARY, config.newAdObject(unit("meevii", "fbAdvCallLog")));
    }

    @Test
    public void onlyShowEventsAreTracked() {
        AbsAd ad = new FbNativeCallReceive();
        ad.placementKey = "callReceiveActivity";
        ad.adUnitPlatform = "fb";
        ad.adUnitId = "unit-1";
        config.getAnalyzeListener().sendAdsEvent(ad, "click");
        assertTrue(ShadowLog.getLogsForTag("Analyze").isEmpty());
        config.getAnalyzeListener().sendAdsEvent(ad, "show");
        assertEquals("service [callReceiveActivity, fb, unit-1]",
                ShadowLog.getLogsForTag("Analyze").get(0).msg);
    }
}
