/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.bean;

public abstract class AbsAd {
    public String placementKey;
    public String adUnitPlatform;
    public String adUnitId;
}
