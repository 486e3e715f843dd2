/*
 * Holds one engine-wide USSD switch; the field is volatile, so every thread sees the latest write.
 */
package com.calrorix.sdk.yellow;

/**
 * Switches of the yellow-page engine. USSD marks (operator-supplied tags) are off until a
 * configuration turns them on.
 */
public enum ConfigManager {
    INSTANCE;

    private volatile boolean ussdEnabled;

    public boolean isUssdEnabled() {
        return ussdEnabled;
    }
}
