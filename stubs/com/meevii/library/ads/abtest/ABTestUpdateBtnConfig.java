/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.abtest;

import android.content.Context;

/** The call-to-action layout of an ad position: the app's layout of the given name. */
public class ABTestUpdateBtnConfig implements IABTestConfig {
    private final Context context;

    public ABTestUpdateBtnConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setAbTestData(ConfigSource source) {
    }

    public int getLayoutRes(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
