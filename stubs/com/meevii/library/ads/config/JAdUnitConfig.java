/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.config;

public class JAdUnitConfig {
    public String adUnitPlatform;
    public String adUnitType;
}
