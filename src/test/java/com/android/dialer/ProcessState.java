/*
 * Clears the static state of the app's singletons and caches by reflection, so each test sees them
 * as a freshly started process would. reset first disposes the blacklist subscription held in a
 * static field. It then sets each named static field to null or false, and empties the shared
 * caches and the dictionary map. field, get and set look a field up by its exact name on the
 * declaring class, so a renamed or removed field makes reset throw AssertionError and fails the
 * test's teardown.
 */
package com.android.dialer;

import com.android.dialer.callreceive.CallReceiveActivity;
import com.android.dialer.widget.CallerIdWindowManger;
import com.calrorix.CacheInvalidator;
import com.calrorix.CrashReporter;
import com.calrorix.LocalNumSource;
import com.calrorix.DotDatabase;
import com.calrorix.DottingPrefs;
import com.calrorix.NumDicManager;
import com.calrorix.RequestCache;
import com.calrorix.UrlFilter;
import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.url.JumpUrl;
import com.calrorix.android.contacts.common.util.SharedPrefUtil;
import com.calrorix.sdk.customization.CustomRequirementsEngine;
import com.calrorix.sdk.libdotting.TedDotting;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.android.contacts.common.HeaderParam;
import com.dalriren.PhoneStatus;
import com.dalriren.data.DataSource;
import com.dalriren.data.blacklist.BlackListRepository;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric runs many tests in one JVM, while the app's singletons expect one process per
 * start: tests call reset() afterwards so the next test starts the app afresh.
 */
public final class ProcessState {
    public static void reset() {
        // The subscription is disposed before its field is nulled; once the field is cleared,
        // nothing here could reach it to dispose it.
        Disposable subscription = (Disposable) get(BlackListRepository.class, "sSubscribe");
        if (subscription != null) {
            subscription.dispose();
        }
        set(BlackListRepository.class, "sSubscribe");
        set(BlackListRepository.class, "sCachedBlackNumbers");
        set(DataSource.class, "dataSource");
        set(HeaderParam.class, "instance");
        // Each of these classes keeps its singleton in a static field named instance, and nulling
        // it leaves the class with no instance, as at process start.
        for (Class<?> singleton : new Class<?>[]{DotDatabase.class, CrashReporter.class,
                SharedPrefUtil.class, CustomRequirementsEngine.class, UrlFilter.class, JumpUrl.class,
                LocalNumSource.class, CacheInvalidator.class}) {
            set(singleton, "instance");
        }
        set(ComManager.class, "initialized", false);
        set(PhoneStatus.class, "isInit", false);
        set(PhoneStatus.class, "phoneStatus");
        set(CallerIdWindowManger.class, "sInstance");
        set(CallReceiveActivity.class, "isStart", false);
        // These two caches are emptied in place through their instances rather than replaced, so
        // anything holding the same instance also sees them empty.
        NumItemCache.getInstance().clearAll();
        RequestCache.getInstance().evictAll();
        set(TedDotting.class, "url");
        set(TedDotting.class, "altUrl");
        set(DottingPrefs.class, "prefs");
        set(NumDicManager.class, "initialized", false);
        set(NumDicManager.class, "otaRetried", false);
        ((Map<?, ?>) get(NumDicManager.class, "dicMap")).clear();
    }

    /**
     * getDeclaredField finds only fields declared on that class itself, not inherited ones;
     * setAccessible lets private fields be read and written.
     */
    private static Field field(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // Turns a missing field into a test failure, so callers need not handle a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static Object get(Class<?> type, String name) {
        try {
            // A null receiver works only for static fields; for an instance field, Field.get
            // throws NullPointerException.
            return field(type, name).get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clears a static reference field; for a primitive field a null value throws
     * IllegalArgumentException, which is why boolean fields are passed false.
     */
    private static void set(Class<?> type, String name) {
        set(type, name, null);
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            field(type, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
