/*
 * Runs a wrapped task after lowering the current thread to Android's background priority.
 */
package com.calrorix;

import android.os.Process;

import com.calrorix.android.contacts.common.task.PriorityThreadPool;

public class PriorityRunnable implements Runnable {

  final PriorityThreadPool.PriorityThreadFactory priority;
  final Runnable task;

  public PriorityRunnable(PriorityThreadPool.PriorityThreadFactory priority, Runnable task) {
    this.priority = priority;
    this.task = task;
  }

  @Override
  public void run() {
    // The lowered priority stays on this thread after the task returns.
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    task.run();
  }

}
