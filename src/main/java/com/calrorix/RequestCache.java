/*
 * Groups callers that ask for the same request, using one process-wide LRU map from RequestData to
 * the callbacks waiting on it. The first callback added for a request is marked main; later ones
 * are marked main only if none is present. When a result or error arrives, the entry is removed
 * and every callback except the main one is notified. Keys match by RequestData's equals and
 * hashCode.
 */
package com.calrorix;

import android.util.LruCache;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.query.INumCallback;
import com.calrorix.yellow.entry.RequestData;

import java.util.ArrayList;
import java.util.List;

public class RequestCache extends LruCache<RequestData, List<CancellableNumCallback>> {
    private static volatile RequestCache instance;

    private RequestCache() {
        // Holds up to 100 requests, each counting as one. Adding more evicts the least recently
        // used list, and notifyResult and notifyError never reach the callbacks in it.
        super(100);
    }

    public static RequestCache getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to
        // threads that skip the lock.
        RequestCache cache = instance;
        if (cache == null) {
            synchronized (RequestCache.class) {
                cache = instance;
                if (cache == null) {
                    instance = cache = new RequestCache();
                }
            }
        }
        return cache;
    }

    /**
     * synchronized makes the lookup and put atomic among concurrent adders, so two callers cannot
     * both create a list and both become main.
     */
    synchronized void addCallback(RequestData request, CancellableNumCallback callback) {
        List<CancellableNumCallback> callbackList = get(request);
        if (callbackList == null) {
            callbackList = new ArrayList<>(3);
            callback.setMain(true);
            put(request, callbackList);
        } else {
            // Example: when callbacks A, B and C are added in turn for one request, only A is
            // main.
            callback.setMain(!hasMainCallback(request));
        }
        callbackList.add(callback);
    }

    private boolean hasMainCallback(RequestData request) {
        List<CancellableNumCallback> callbacks = get(request);
        if (callbacks != null) {
            for (CancellableNumCallback c : callbacks) {
                if (c.isMain()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The request's callbacks are taken out of the cache under its lock before they are called,
     * so a callback added meanwhile starts a request of its own rather than being missed.
     */
    void notifyResult(RequestData request, INumCallback.StatusCode code, NumAllInfoItem infoItem) {
        // LruCache.remove is atomic on its own, so only one notify call receives a request's list;
        // any later call finds null and returns.
        List<CancellableNumCallback> callbacks = remove(request);
        if (callbacks == null) {
            return;
        }

        for (CancellableNumCallback c : callbacks) {
            // These methods give the main callback no result.
            if (c.isMain()) {
                continue;
            }
            c.onNumInfo(code, infoItem);
        }
    }

    void notifyError(RequestData request, Throwable error) {
        List<CancellableNumCallback> callbacks = remove(request);
        if (callbacks == null) {
            return;
        }

        for (CancellableNumCallback c : callbacks) {
            if (c.isMain()) {
                continue;
            }
            c.onError(error);
        }
    }
}
