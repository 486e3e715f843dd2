/*
 * Bridges the engine's asynchronous callback to a SyncItemFetcher thread that waits on a shared
 * lock object. Every outcome wakes the waiting thread. Only a successful non-null result replaces
 * fetcher.item; on failure, exception or a null item, the fetcher keeps the item it was built
 * with.
 */
package com.calrorix;

import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.yellow.entry.BaseItem;

class FetchCallback implements ISingleCallback {
    final SyncItemFetcher fetcher;

    final Object lock;

    FetchCallback(final SyncItemFetcher fetcher, final Object lock) {
        this.fetcher = fetcher;
        this.lock = lock;
    }

    @Override
    public void onSuccess(BaseItem item) {
        synchronized (lock) {
            if (item != null) {
                if (SyncItemFetcher.DEBUG) {
                    TeddyLog.debug(SyncItemFetcher.TAG, "11.Network result success : " + fetcher.request);
                }
                // The write happens while the lock is held, so the waiting thread sees it once it
                // reacquires the lock after wait returns.
                this.fetcher.item = (NumAllInfoItem) item;
            }
            lock.notifyAll();
        }
    }

    @Override
    public void onFail() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onException(Throwable throwable) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
