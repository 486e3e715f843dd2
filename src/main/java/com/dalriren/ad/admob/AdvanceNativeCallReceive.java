/*
 * Shows the AdMob native ad on the call-receive screen. Its layout comes from the A/B test config
 * stored under "callReceiveActivity", looked up with "ad_admob". It uses no action-button drawable
 * and no margin.
 */
package com.dalriren.ad.admob;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.meevii.library.ads.abtest.ABTestConfigManager;
import com.meevii.library.ads.abtest.ABTestUpdateBtnConfig;
import com.meevii.library.ads.bean.admob.advance.AbTestUpdateBtnAdmobNative;

public class AdvanceNativeCallReceive extends AbTestUpdateBtnAdmobNative {

    @Override
    protected int getNativeLayoutAdView() {
        return getAbTestConfig().getLayoutRes("ad_admob");
    }

    @Override
    protected Drawable getActionBtnDrawable(Context context) {
        return null;
    }

    @Override
    protected boolean isNeedMargin() {
        return false;
    }

    @Override
    public <T extends ABTestUpdateBtnConfig> T getAbTestConfig() {
        // Unchecked cast: if T does not match the registered config type, a ClassCastException is
        // thrown where the result is used.
        return (T) ABTestConfigManager.getInstance()
                .getABTestConfig(getAbTestConfigKey());
    }

    /**
     * Subclasses can override this key to read a different A/B test config.
     */
    protected String getAbTestConfigKey() {
        return "callReceiveActivity";
    }
}
