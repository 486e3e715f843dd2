/*
 * Checks how CallerAdsConfig picks an ad class from a unit's platform and type string, how two A/B
 * configs cap interstitials per day, and which ad events are logged under the "Analyze" tag. The
 * config under test is an anonymous subclass whose getNewObject always returns the single
 * FROM_LIBRARY instance. An assertSame against that instance therefore shows that a unit matched
 * no known type and fell through to that method. The A/B configs come from the ABTestConfigManager
 * singleton and their counts from Preferences, so tearDown calls ProcessState.reset() after each
 * test.
 */
package com.dalriren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.dialer.ProcessState;
import com.android.dialer.R;
import com.dalriren.ad.abtest.ABTestCallEventExitInterADConfig;
import com.dalriren.ad.abtest.CallInPageShowInterAdControl;
import com.dalriren.ad.admob.AdvanceNativeBannerList;
import com.dalriren.ad.admob.AdvanceNativeCallReceive;
import com.dalriren.ad.admob.AdvanceNativeInterceptPrompt;
import com.dalriren.ad.fb.FbNativeBannerList;
import com.dalriren.ad.fb.FbNativeCallReceive;
import com.dalriren.ad.fb.FbNativeInterceptPrompt;
import com.dalriren.ad.promote.MeeviiPromoteCallReceive;
import com.meevii.ad.AdmobNativeInterstitial;
import com.meevii.ad.FacebookNativeInterstitial;
import com.meevii.library.ads.abtest.ABTestConfigManager;
import com.meevii.library.ads.abtest.ConfigSource;
import com.meevii.library.ads.bean.AbsAd;
import com.meevii.library.base.Preferences;
import com.meevii.library.ads.config.JAdUnitConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallerAdsConfigTest {
    /**
     * A single shared instance, so identity comparison can tell the fall-through apart from a
     * newly built ad.
     */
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

    /**
     * Builds a unit with only the platform and type set, which is all newAdObject needs here.
     */
    private static JAdUnitConfig unit(String platform, String type) {
        JAdUnitConfig unit = new JAdUnitConfig();
        unit.adUnitPlatform = platform;
        unit.adUnitType = type;
        return unit;
    }

    private Class<?> adFor(String platform, String type) {
        // Only used for units that map to a class; a null result would throw here.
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
        // An empty platform or a null type gives null. An upper-case "FB" and a fb type under the
        // meevii platform both fall through, so matching is case-sensitive and needs platform and
        // type to agree.
        assertNull(config.newAdObject(unit("", "fbAdvCallLog")));
        assertNull(config.newAdObject(unit("fb", null)));
        assertSame(FROM_LIBRARY, config.newAdObject(unit("FB", "fbAdvCallLog")));
        assertSame(FROM_LIBRARY, config.newAdObject(unit("meevii", "fbAdvCallLog")));
    }

    /** Remote values as the A/B service would give them. */
    private static ConfigSource remote(int cap) {
        // callInterShowWaitTime reads 0 and every other int or long key reads cap. Strings read
        // empty, booleans false and doubles 0.
        return new ConfigSource() {
            @Override
            public String getString(String key) {
                return "";
            }

            @Override
            public int getInt(String key) {
                return key.equals("callInterShowWaitTime") ? 0 : cap;
            }

            @Override
            public long getLong(String key) {
                // Long keys read the same value as the int keys.
                return getInt(key);
            }

            @Override
            public boolean getBoolean(String key) {
                return false;
            }

            @Override
            public double getDouble(String key) {
                return 0;
            }
        };
    }

    @Test
    public void interstitialsAreCappedPerDay() {
        ABTestCallEventExitInterADConfig exit = (ABTestCallEventExitInterADConfig)
                ABTestConfigManager.getInstance().getABTestConfig("ABTestCallEventExitInterADConfig");
        // With a cap of 2, the config shows after zero and one recorded shows and stops after two.
        assertFalse(exit.isShowCallEventInter()); // the remote default, 0, turns it off
        exit.setAbTestData(remote(2));
        assertTrue(exit.isShowCallEventInter());
        exit.addShowCount();
        assertTrue(exit.isShowCallEventInter());
        exit.addShowCount();
        assertFalse(exit.isShowCallEventInter());
        // Moving isToday back 86,400,000 ms, one day, makes the stored count belong to an earlier
        // day, so showing is allowed again.
        Preferences.setLong("isToday", System.currentTimeMillis() - 86_400_000L); // a new day
        assertTrue(exit.isShowCallEventInter());

        CallInPageShowInterAdControl inPage = (CallInPageShowInterAdControl)
                ABTestConfigManager.getInstance().getABTestConfig("CallInPageShowInterAdControl");
        inPage.setAbTestData(remote(1));
        // The exit config's count does not reach inPage. inPage stops only when its own key,
        // call-todayShowCount, reaches its cap of 1.
        exit.addShowCount();
        assertTrue(inPage.isShowCallInter()); // its count is kept apart
        Preferences.setInt("call-todayShowCount", 1);
        assertFalse(inPage.isShowCallInter());
    }

    @Test
    public void onlyShowEventsAreTracked() {
        AbsAd ad = new FbNativeCallReceive();
        ad.placementKey = "callReceiveActivity";
        ad.adUnitPlatform = "fb";
        ad.adUnitId = "unit-1";
        // A click event logs nothing. A show event logs the placement, platform and unit id in
        // that order.
        config.getAnalyzeListener().sendAdsEvent(ad, "click");
        assertTrue(ShadowLog.getLogsForTag("Analyze").isEmpty());
        config.getAnalyzeListener().sendAdsEvent(ad, "show");
        assertEquals("service [callReceiveActivity, fb, unit-1]",
                ShadowLog.getLogsForTag("Analyze").get(0).msg);
    }
}
