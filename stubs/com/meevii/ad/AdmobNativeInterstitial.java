/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.ad;

import com.meevii.library.ads.bean.AbsAd;

public class AdmobNativeInterstitial extends AbsAd {
}
