/*
 * Keeps the projection and its column indexes together; each index is the position of its column
 * in PROJECTION.
 */
package com.android.dialer.calllog;

import android.provider.CallLog.Calls;

/**
 * The call-log columns the app reads, and their positions.
 */
public final class CallLogQuery {
    public static final String[] PROJECTION = {
            Calls._ID, Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE
    };

    /**
     * These indexes must move with PROJECTION. Reordering the array without them makes readers
     * such as the call detail screen read the wrong column.
     */
    public static final int ID = 0;
    public static final int NUMBER = 1;
    public static final int DATE = 2;
    public static final int DURATION = 3;
    public static final int CALL_TYPE = 4;
}
