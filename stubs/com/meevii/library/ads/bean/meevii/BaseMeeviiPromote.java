/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.bean.meevii;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meevii.library.ads.bean.AbsAd;

public abstract class BaseMeeviiPromote extends AbsAd {
    public abstract View getAdViewGroup(Context context, ViewGroup parent);
}
