/*
 * Sets up the AdMob native ad for the intercept prompt with the same banner layout as
 * AdvanceNativeBannerList, no action-button drawable and no margin.
 */
package com.dalriren.ad.admob;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.dialer.R;
import com.meevii.library.ads.bean.admob.advance.BaseAdvanceNative;

public class AdvanceNativeInterceptPrompt extends BaseAdvanceNative {

    @Override
    protected int getNativeLayoutAdView() {
        return R.layout.ad_admob_advanced_native_banner;
    }


    @Override
    protected Drawable getActionBtnDrawable(Context context) {
        return null;
    }

    @Override
    protected boolean isNeedMargin() {
        return false;
    }


}
