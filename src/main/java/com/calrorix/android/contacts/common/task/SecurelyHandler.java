/*
 * Passes messages to a subclass only while the target it was built for is still reachable and tied
 * to a live Activity. The target is held through a WeakReference, so a pending message does not
 * keep it alive. Each message resolves an Activity in one of three ways: a support Fragment target
 * through a reflective getActivity call, an Activity target directly, and any other target as
 * none. processMessage runs only when that Activity is non-null and not finishing; otherwise the
 * message is dropped.
 */
package com.calrorix.android.contacts.common.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public abstract class SecurelyHandler<T> extends Handler {
    private static Class<?> fragmentClass;
    private static Method getActivityMethod;

    static {
        // Runs once per class load and does not initialize the Fragment class; if the lookup
        // fails, both fields stay null and handleMessage never takes its Fragment branch.
        try {
            fragmentClass = Class.forName("android.support.v4.app.Fragment", false, Thread.currentThread().getContextClassLoader());
            getActivityMethod = fragmentClass.getDeclaredMethod("getActivity");
        } catch (Exception ex) {
            getActivityMethod = null;
            fragmentClass = null;
            ex.printStackTrace();
        }
    }

    private final WeakReference<T> targetRef;

    public SecurelyHandler(T target) {
        super();
        targetRef = new WeakReference<T>(target);
    }

    public SecurelyHandler(Looper looper, T target) {
        super(looper);
        targetRef = new WeakReference<T>(target);
    }

    public SecurelyHandler(Callback callback, T target) {
        super(callback);
        targetRef = new WeakReference<T>(target);
    }

    public SecurelyHandler(Looper looper, Callback callback, T target) {
        super(looper, callback);
        targetRef = new WeakReference<T>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        T target = targetRef.get();
        if (target != null) {
            Activity activity = null;
            // A reflective failure is only printed, which leaves activity null, so the message is
            // dropped.
            if (fragmentClass != null && fragmentClass.isInstance(target)) {
                try {
                    activity = (Activity) getActivityMethod.invoke(target);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (target instanceof Activity) {
                activity = (Activity) target;
            }

            if (activity == null || (activity != null && activity.isFinishing())) {
                return;
            }
            processMessage(target, msg);

        }
    }

    protected abstract void processMessage(T t, Message msg);
}
