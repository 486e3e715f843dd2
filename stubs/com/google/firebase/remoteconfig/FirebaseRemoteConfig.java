/*
 * Stand-in for Firebase Remote Config, a service that is not rebuilt and no registry serves:
 * every key answers the service's static default.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the key, unlike Firebase, which returns the activated or in-app default value.
     */
    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }

    public boolean getBoolean(String key) {
        return false;
    }

    public double getDouble(String key) {
        return 0.0;
    }
}
