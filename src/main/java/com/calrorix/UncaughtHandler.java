/*
 * Logs, prints and forwards to ExceptionReporter every exception that escapes a thread using this
 * handler.
 */
package com.calrorix;

public class UncaughtHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncaughtHandler";

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		TeddyLog.error(TAG, "uncaughtException: " + e);
		e.printStackTrace();
		ExceptionReporter.report(e);
	}
}
