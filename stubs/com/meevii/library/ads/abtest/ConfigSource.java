/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.abtest;

public interface ConfigSource {
    String getString(String key);

    int getInt(String key);

    long getLong(String key);

    boolean getBoolean(String key);

    double getDouble(String key);
}
