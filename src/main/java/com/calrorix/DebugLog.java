package com.calrorix;

/** Debug lines of the SDK's location helpers, through TeddyLog. */
public class DebugLog {
    public static void debug(String tag, String msg) {
        TeddyLog.debug(tag, msg);
    }
}
