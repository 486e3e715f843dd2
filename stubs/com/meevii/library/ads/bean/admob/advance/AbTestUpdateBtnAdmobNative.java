/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.bean.admob.advance;

import com.meevii.library.ads.abtest.ABTestUpdateBtnConfig;

public abstract class AbTestUpdateBtnAdmobNative extends BaseAdvanceNative {
    public abstract <T extends ABTestUpdateBtnConfig> T getAbTestConfig();
}
