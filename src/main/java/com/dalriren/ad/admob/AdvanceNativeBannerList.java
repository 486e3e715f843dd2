/*
 * Sets up the AdMob native banner ad with the banner layout, no action-button drawable and no
 * margin, leaving the rest to BaseAdvanceNative.
 */
package com.dalriren.ad.admob;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.dialer.R;
import com.meevii.library.ads.bean.admob.advance.BaseAdvanceNative;

public class AdvanceNativeBannerList extends BaseAdvanceNative {

    @Override
    protected int getNativeLayoutAdView() {
        return  R.layout.ad_admob_advanced_native_banner;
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
