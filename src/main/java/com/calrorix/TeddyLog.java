/*
 * Static logging facade: every level goes through one LogPrinter created with the tag "Teddy".
 * Each call passes the Android priority, the caller's class tag, the message and an optional
 * throwable.
 */
package com.calrorix;

import android.util.Log;

public class TeddyLog {
    /**
     * Private, so the class is only used through its static methods.
     */
    private TeddyLog() {
    }

    private static LogPrinter logger = new LogPrinter("Teddy");

    public static void debug(String classTag, String msg) {
        logger.log(Log.DEBUG, classTag, msg, null);
    }

    public static void error(String classTag, String msg) {
        logger.log(Log.ERROR, classTag, msg, null);
    }

    public static void error(String classTag, String msg, Throwable throwable) {
        logger.log(Log.ERROR, classTag, msg, throwable);
    }

    public static void info(String classTag, String msg) {
        logger.log(Log.INFO, classTag, msg, null);
    }

    public static void warn(String classTag, String msg) {
        logger.log(Log.WARN, classTag, msg, null);
    }

}
