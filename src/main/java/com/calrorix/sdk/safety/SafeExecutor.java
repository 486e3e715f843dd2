/*
 * Runs tasks on single-thread executors that are shared by job name. Every SafeExecutor built with
 * the same name reuses one executor from a static map, so their tasks run one at a time in
 * submission order. syncExecute waits up to a timeout for a result, and asyncExecute queues work
 * without waiting.
 */
package com.calrorix.sdk.safety;

import com.calrorix.ExceptionReporter;
import com.calrorix.NamedThreadFactory;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SafeExecutor {
	/**
	 * Access is guarded by synchronizing on the map itself, and nothing in this class removes or
	 * shuts down an executor.
	 */
	protected static HashMap<String, ExecutorService> executors = new HashMap<String, ExecutorService>();
	protected ExecutorService executor;

	/**
	 * Leaves executor null, so a subclass using this constructor must assign one before any
	 * execute call.
	 */
	protected SafeExecutor() {
	}

	public SafeExecutor(String jobName) {
		synchronized (executors) {
			if (executors.containsKey(jobName)) {
				executor = executors.get(jobName);
			} else {
				executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(jobName + "Thread"));
				executors.put(jobName, executor);
			}
		}
	}

	public <Result> Result syncExecute(Callable<Result> callable, long timeoutMillis) {
		Future<Result> future = executor.submit(callable);
		try {
			// On timeout the submitted task is not cancelled and may still run to completion
			// later.
			return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			e.printStackTrace();
			ExceptionReporter.report(e);
		}

		// Interruption, task failure and timeout all end here, and a task may also return null, so
		// a caller cannot tell these cases apart.
		return null;
	}

	public void asyncExecute(Runnable runnable) {
		executor.execute(runnable);
	}

}
