/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.bean.facebook.nativa;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.meevii.library.ads.bean.AbsAd;

public abstract class FbNativeBase extends AbsAd {
    protected abstract ViewGroup getRootView(Context context, ViewGroup container);

    protected abstract Typeface getActionBtnTypeface();

    protected abstract ViewGroup getAdChoiceContainer(View adRootView);

    protected abstract Drawable getActionBtnDrawable(Context context);
}
