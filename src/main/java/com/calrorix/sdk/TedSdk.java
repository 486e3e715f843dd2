/*
 * Reports the SDK's version and release date and starts optional engines chosen by a bit mask.
 * Versions are packed into one integer, which isOldVersionLowerThan compares with a value kept in
 * shared preferences and overwrites when the given version is not older.
 */
package com.calrorix.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.sdk.customization.CustomRequirementsEngine;
import com.calrorix.sdk.location.Location;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.util.SdkSharedPrefs;

public class TedSdk {

    private static final int MAIN_VERSION = 13;

    private static final int FEATURE_VERSION = 7;

    private static final int BUILD_VERSION = 12;

    private static final String RELEASE_DATE = "2017-07-27";

    public static final int INIT_YELLOW_PAGE = 2;

    public static final int INIT_LOCATION = 4;

    public static final int INIT_CUSTOM_ENGINE = 16;

    public static final int INIT_SPAM_ENGINE = 8;

    public static String getVersion() {
        return MAIN_VERSION + "." + FEATURE_VERSION + "." + BUILD_VERSION;
    }
    public static int getVersionNumber() {
        return getVersionNumber(MAIN_VERSION, FEATURE_VERSION, BUILD_VERSION);
    }

    /**
     * Strips a leading v or V and needs at least three dot-separated parts, so "v13.7.12" becomes
     * 1307012; returns true and stores the current SDK version when that number is at least the
     * stored one, otherwise false; a non-numeric part throws NumberFormatException.
     */
    public static boolean isOldVersionLowerThan(Context context, String version) {
        if(TextUtils.isEmpty(version)) return false;

        if(version.startsWith("v") || version.startsWith("V"))
            version = version.substring(1);
        String[] parts = version.split("\\.");
        if(parts.length < 3) return false;

        int requested = getVersionNumber(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        int stored = SdkSharedPrefs.getTedSdkVersion(context);
        if(requested < stored) {
            return false;
        }else{
            SdkSharedPrefs.setTedSdkVersion(context, getVersionNumber());
            return true;
        }
    }

    public static String getReleaseDate(){
        return RELEASE_DATE;
    }

    /**
     * Packs as main*100000 + feature*1000 + build, so 13.7.12 gives 1300000 + 7000 + 12 = 1307012.
     */
    private static int getVersionNumber(int main, int feature, int build) {
        return main * 100000 + feature * 1000 + build;
    }

    /**
     * Each engine starts only when its bit is set, e.g. flags 2|4 start the yellow page and
     * location engines but not the custom engine.
     */
    public static void initialize(Context context, int initFlags){
        if ((initFlags & INIT_YELLOW_PAGE) == INIT_YELLOW_PAGE) {
            YellowPageEngine.init(context);
        }
        if ((initFlags & INIT_LOCATION) == INIT_LOCATION) {
            Location.init(context);
        }
        if ((initFlags & INIT_CUSTOM_ENGINE) == INIT_CUSTOM_ENGINE) {
            CustomRequirementsEngine.init(context);
        }
    }
}
