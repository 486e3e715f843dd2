/*
 * Runs setup once: the first init call loads the native library, fills four DataBus fields from
 * native getters, and keeps the context for later static use. Later calls do nothing.
 */
package com.calrorix.android.contacts.common;

import android.content.Context;

public class ComManager {
    public static Context appContext;
    private static boolean initialized;

    public static void init(Context context) {
        if (!initialized) {
            System.loadLibrary("teddycom-jni");
            // The library has to be loaded first because the four getters are native; calling them
            // before loadLibrary throws UnsatisfiedLinkError.
            initDataBus(context);
            appContext = context;
            initialized = true;
        }
    }


    private static void initDataBus(Context context) {
        DataBus.CONTACT = getVer(context);
        DataBus.U1_YEK = getSeal();
        DataBus.FILE_MASK = getFileMask();
        DataBus.PODOW = getPodow();
    }

    private static native String getVer(Context context);

    private static native String getSeal();

    private static native String getFileMask();

    private static native String getPodow();
}
