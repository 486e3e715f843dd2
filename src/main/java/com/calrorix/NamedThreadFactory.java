/*
 * Creates threads that all carry the one name given to the constructor.
 */
package com.calrorix;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

	private String threadName;
	private Thread.UncaughtExceptionHandler uncaughtHandler;

	public NamedThreadFactory(String name) {
		this.threadName = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, threadName);
		// Built on the first call and then shared by every thread this factory makes, so all
		// uncaught exceptions go through one UncaughtHandler.
		if (uncaughtHandler == null) {
			uncaughtHandler = new UncaughtHandler();
		}
		thread.setUncaughtExceptionHandler(uncaughtHandler);
		return thread;
	}
}
