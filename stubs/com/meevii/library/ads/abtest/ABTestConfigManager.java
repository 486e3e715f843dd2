/*
 * Stand-in for the maker's ad library, a service that is not rebuilt: no ad is ever loaded or
 * shown. Only the members the app calls.
 */
package com.meevii.library.ads.abtest;

import java.util.HashMap;
import java.util.Map;

/** Keeps the A/B configs the app registers, each fed from its config source. */
public class ABTestConfigManager {
    private static final ABTestConfigManager INSTANCE = new ABTestConfigManager();
    private final Map<String, IABTestConfig> configs = new HashMap<>();

    public static ABTestConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addConfig(String key, IABTestConfig config, ConfigSource source) {
        config.setAbTestData(source);
        configs.put(key, config);
    }

    public synchronized IABTestConfig getABTestConfig(String key) {
        return configs.get(key);
    }
}
