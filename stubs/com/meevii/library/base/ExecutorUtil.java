/*
 * Stand-in for the maker's utility library, which no registry serves: runs work on a
 * background pool.
 */
package com.meevii.library.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecutorUtil {
    private static final ExecutorService NORMAL = Executors.newCachedThreadPool();

    public static Future<?> submitNormal(Runnable runnable) {
        return NORMAL.submit(runnable);
    }
}
