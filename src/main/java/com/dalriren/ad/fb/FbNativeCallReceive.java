/*
 * Builds the Facebook native ad view for the call-receive screen. Its layout is named by the A/B
 * test config under "callReceiveActivity", looked up with "ad_fb". getRootView inflates that
 * layout, adds it to the container when there is one and returns its adRootView child. AdChoices
 * go in the media container.
 */
package com.dalriren.ad.fb;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dialer.R;
import com.meevii.library.ads.abtest.ABTestConfigManager;
import com.meevii.library.ads.abtest.ABTestUpdateBtnConfig;
import com.meevii.library.ads.bean.facebook.nativa.AbTestUpdateBtnFbNativeBase;
import com.meevii.library.base.V;

public class FbNativeCallReceive extends AbTestUpdateBtnFbNativeBase {

    @Override
    protected ViewGroup getRootView(Context context, ViewGroup container) {
        int layoutResId = getAbTestConfig().getLayoutRes("ad_fb");
        View layout = LayoutInflater.from(context).inflate(layoutResId, container, false);
        // Inflating with attachToRoot false and adding the view by hand lets a null container
        // pass. In that case the view stays detached and the root layout params from the XML are
        // dropped.
        if (container != null) {
            container.addView(layout);
        }

        return V.get(layout, R.id.adRootView);
    }

    @Override
    public <T extends ABTestUpdateBtnConfig> T getAbTestConfig() {
        // Unchecked cast: T must match the registered config type, or using the result throws
        // ClassCastException.
        return (T) ABTestConfigManager.getInstance()
                .getABTestConfig(getAbTestConfigKey());
    }

    @Override
    protected Typeface getActionBtnTypeface() {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    @Override
    protected ViewGroup getAdChoiceContainer(View adRootView) {
        return V.get(adRootView, R.id.adMediaContainer);
    }

    protected String getAbTestConfigKey() {
        return "callReceiveActivity";
    }

    @Override
    protected Drawable getActionBtnDrawable(Context context) {
        return null;
    }
}
