/*
 * Runs one network lookup through the engine and blocks the caller until FetchCallback answers or
 * the request's timeout passes. fetchItem and the callback share a lock created for each call: the
 * callback writes item and notifies. fetchItem returns item whether or not an answer came, so
 * after a timeout it returns the item passed to the constructor.
 */
package com.calrorix;

import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.yellow.entry.RequestData;

public class SyncItemFetcher {

    final static String TAG = "SyncItemFetcher";
    final static boolean DEBUG = NumRequestTask.debug;

    final RequestData request;

    NumAllInfoItem item;

    private final YellowPageEngine engine;

    public SyncItemFetcher(RequestData request, final YellowPageEngine engine, NumAllInfoItem item) {
        this.request = request;
        this.engine = engine;
        this.item = item;
    }

    public NumAllInfoItem fetchItem() {
        // A new lock for each call keeps concurrent fetches from waking one another.
        final Object lock = new Object();

        //最多等待请求的超时时间
        synchronized (lock) {
            // Asked under the lock, so the answer can't be notified before the wait starts.
            engine.asyncGetItemFromNet(request, new FetchCallback(this, lock), item);
            try {
                // A timeout of 0 waits with no limit, as Object.wait defines. A negative timeout
                // throws IllegalArgumentException, which is not caught here.
                lock.wait(request.getTimeout());
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it, then falls through to
                // return whatever item holds.
                Thread.currentThread().interrupt();
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        if (DEBUG) {
            TeddyLog.debug(TAG, "12.Return final result : " + request);
        }
        return item;
    }

}
