package com.calrorix;

public class ExceptionReporter {
	/**
	 * Hands the throwable to the CrashReporter singleton.
	 */
	public static void report(Throwable throwable) {
		CrashReporter reporter = CrashReporter.getInstance();
		reporter.report(throwable);
	}
}
