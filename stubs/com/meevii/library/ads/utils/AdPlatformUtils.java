/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.utils;

public class AdPlatformUtils {
    /** The platform name for analytics: the ad unit's own platform. */
    public static String getAdPlatform(String adUnitId, String adUnitPlatform) {
        return adUnitPlatform;
    }
}
