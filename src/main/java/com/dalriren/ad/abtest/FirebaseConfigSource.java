/*
 * Serves typed config values straight from the Firebase Remote Config singleton, looking it up on
 * every call. Readers therefore see whichever values Firebase has active at that moment. INSTANCE
 * is one shared, reassignable instance.
 */
package com.dalriren.ad.abtest;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.meevii.library.ads.abtest.ConfigSource;

public class FirebaseConfigSource implements ConfigSource {

    public static FirebaseConfigSource INSTANCE = new FirebaseConfigSource();


    @Override
    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    @Override
    public int getInt(String key) {
        // The long is narrowed to int, so a value outside the int range wraps.
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    @Override
    public double getDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }
}
