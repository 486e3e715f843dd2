/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.bean.admob.advance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.meevii.library.ads.bean.AbsAd;

public abstract class BaseAdvanceNative extends AbsAd {
    protected abstract int getNativeLayoutAdView();

    protected abstract Drawable getActionBtnDrawable(Context context);

    protected abstract boolean isNeedMargin();
}
