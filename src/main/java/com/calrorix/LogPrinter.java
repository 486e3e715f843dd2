package com.calrorix;

import android.util.Log;

/** Writes the SDK's log lines under one tag, each with the class tag in front. */
public class LogPrinter {
    private final String tag;

    public LogPrinter(String tag) {
        this.tag = tag;
    }

    public void log(int priority, String classTag, String msg, Throwable throwable) {
        String line = classTag + ": " + msg;
        if (throwable != null) {
            line += '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, line);
    }
}
