/*
 * Provides a thread factory for executors whose threads should run at a chosen Android priority.
 */
package com.calrorix.android.contacts.common.task;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadPool {
    /** Makes threads that run at the given Android thread priority. */
    public static class PriorityThreadFactory implements ThreadFactory {
        private final int priority;

        public PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The priority is set inside the new thread's body because Process.setThreadPriority
            // applies to the calling thread. Setting it here would change the thread that creates
            // it.
            return new Thread(() -> {
                Process.setThreadPriority(priority);
                runnable.run();
            });
        }
    }
}
