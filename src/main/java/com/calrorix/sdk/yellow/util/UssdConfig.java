/*
 * One instance that holds how USSD marks are shown; the volatile type starts at USSD_TYPE_BASE.
 */
package com.calrorix.sdk.yellow.util;

/**
 * How USSD marks are shown.
 */
public enum UssdConfig {
    INSTANCE;

    /** Shown as a plain mark. */
    public static final int USSD_TYPE_BASE = 0;

    private volatile int showType = USSD_TYPE_BASE;

    public int getShowType() {
        return showType;
    }
}
