/*
 * Builds the Facebook native ad view for the intercept prompt from the same banner layout as
 * FbNativeBannerList. It returns the adRootView child, places AdChoices in the media container and
 * uses a plain sans-serif action button.
 */
package com.dalriren.ad.fb;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dialer.R;
import com.meevii.library.ads.bean.facebook.nativa.FbNativeBase;
import com.meevii.library.base.V;

public class FbNativeInterceptPrompt extends FbNativeBase {

    @Override
    protected ViewGroup getRootView(Context context, ViewGroup container) {
        // With attachToRoot false the view is not added to the container here, unlike in
        // FbNativeCallReceive.
        View view = LayoutInflater.from(context).inflate(R.layout.ad_fb_native_banner, container, false);
        return (ViewGroup) V.get(view, R.id.adRootView);
    }

    @Override
    protected Typeface getActionBtnTypeface() {
        return Typeface.create(Typeface.SANS_SERIF, 0);
    }

    @Override
    protected ViewGroup getAdChoiceContainer(View adRootView) {
        return (ViewGroup) V.get(adRootView, R.id.adMediaContainer);
    }

    @Override
    protected Drawable getActionBtnDrawable(Context context) {
        return null;
    }
}
