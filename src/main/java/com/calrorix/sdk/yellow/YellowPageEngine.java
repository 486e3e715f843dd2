package com.calrorix.sdk.yellow;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.sdk.yellow.util.NetEnv;

/**
 * The yellow-page lookup engine.
 */
public class YellowPageEngine {
    public static boolean DEBUG = false;

    /** Points the SDK at the yellow-page server that config.ini names. */
    public static void init(Context context) {
        String prefix = new AppConfig(context).get("yellow", "url");
        if (!TextUtils.isEmpty(prefix)) {
            NetEnv.URL_PREFIX = prefix;
        }
        NetEnv.updateUrl();
    }

    public static boolean isIndian() {
        return DataBus.sIsIndian;
    }
}
