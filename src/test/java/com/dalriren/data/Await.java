/*
 * Polls a condition every 5 ms for up to five seconds, draining the main looper on each round;
 * latest subscribes to a Flowable and keeps its last value.
 */
package com.dalriren.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Flowable;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Waits for work that the repositories hand to background threads and the main looper. */
public final class Await {
    public static void until(BooleanSupplier condition) {
        // 5,000,000,000 ns is five seconds, and nanoTime is immune to clock changes.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Drains the looper before sleeping, so main-thread callbacks can make the condition
            // true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Follows a Flowable: the reference holds what it emitted last. */
    public static <T> AtomicReference<T> latest(Flowable<T> flowable) {
        AtomicReference<T> latest = new AtomicReference<>();
        flowable.subscribe(latest::set);
        return latest;
    }
}
