/*
 * Forwards any throwable to the CrashReporter singleton.
 */
package com.calrorix;

public class ExceptionReporter {
	public static void report(Throwable throwable) {
		CrashReporter.getInstance().report(throwable);
	}
}
