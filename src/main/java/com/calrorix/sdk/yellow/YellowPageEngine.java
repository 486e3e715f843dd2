/*
 * Runs lookups for the process through one engine that init creates; getInstance returns null
 * until init has run. init also attaches CacheInvalidator to the main looper and points NetEnv at
 * the configured yellow-page server. getNumInfo turns the callback-based SingleNumQuery into a
 * blocking call: it runs the query on the pool and waits on a one-count latch for at most the
 * request's timeout. asyncGetItemFromNet sends a MenuNumQuery to the same pool and returns at
 * once.
 */
package com.calrorix.sdk.yellow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calrorix.CacheInvalidator;
import com.calrorix.MenuNumQuery;
import com.calrorix.SingleNumQuery;
import com.calrorix.TeddyLog;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.util.NetEnv;
import com.calrorix.yellow.entry.BaseItem;
import com.calrorix.yellow.entry.RequestData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The yellow-page lookup engine.
 */
public class YellowPageEngine {
    public static boolean DEBUG = false;
    /**
     * Replaced on every init call.
     */
    private static YellowPageEngine instance;

    private final Context context;
    /**
     * Creates threads as needed and reuses idle ones, so slow lookups never queue behind each
     * other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private YellowPageEngine(Context context) {
        this.context = context;
    }

    /**
     * Points the SDK at the yellow-page server that config.ini names, and gets the local store
     * ready: the cache empties when the user's marks or names change.
     */
    public static synchronized void init(Context context) {
        // Only the application context is kept, because the engine is held in a static and would
        // otherwise keep an Activity alive.
        context = context.getApplicationContext();
        instance = new YellowPageEngine(context);
        CacheInvalidator.init(context, new Handler(Looper.getMainLooper()));
        // A missing or empty value keeps the current NetEnv.URL_PREFIX; updateUrl runs in either
        // case so the derived URLs match the prefix.
        String prefix = new AppConfig(context).get("yellow", "url");
        if (!TextUtils.isEmpty(prefix)) {
            NetEnv.URL_PREFIX = prefix;
        }
        NetEnv.updateUrl();
    }

    public static YellowPageEngine getInstance() {
        return instance;
    }

    /**
     * What is known of the number: from the memory cache, the local store, then the server
     * within the request's timeout; the first answer wins. Null when nothing is known. A lookup
     * that joins an equal request in flight waits for that request's answer.
     */
    public NumAllInfoItem getNumInfo(RequestData request) {
        // compareAndSet keeps the first item delivered: if the cache answers and the server
        // answers later, the cache item is the one returned.
        AtomicReference<NumAllInfoItem> found = new AtomicReference<>();
        // The first answer of any kind opens the latch; later countDown calls do nothing.
        CountDownLatch answered = new CountDownLatch(1);
        SingleNumQuery query = new SingleNumQuery(context, "getNumInfo", request, false,
                new ISingleCallback() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        // Items other than NumAllInfoItem throw ClassCastException inside the
                        // callback.
                        found.compareAndSet(null, (NumAllInfoItem) item);
                        answered.countDown();
                    }

                    @Override
                    public void onFail() {
                        answered.countDown();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        answered.countDown();
                    }
                });
        executor.submit(() -> {
            try {
                query.run();
            } finally {
                // A query that made its own request, or none, has its answer once it ends.
                if (!query.joinedRequestInFlight()) {
                    answered.countDown();
                }
            }
        });
        try {
            // A timeout is not reported: the method returns whatever has arrived by then, which is
            // null if nothing has. The query keeps running. The default wait is 5000 ms.
            answered.await(request.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // On interrupt the method logs and returns what it has found so far.
            TeddyLog.warn("YellowPageEngine", "getNumInfo: " + e);
        }
        // Null also when only onFail or onException arrived.
        return found.get();
    }

    /** Asks the server (menu included) for the number and answers the callback. */
    public void asyncGetItemFromNet(RequestData request, ISingleCallback callback, NumAllInfoItem itemFromDb) {
        // Returns at once; the callback is answered from a pool thread.
        executor.submit(new MenuNumQuery(context, "asyncGetItemFromNet", request, callback, itemFromDb));
    }

    public static boolean isIndian() {
        // Read on every call, so the number key used when storing replies follows the current
        // DataBus setting.
        return DataBus.sIsIndian;
    }
}
