/*
 * Ends the current call through reflection. getTelephonyObject calls the TelephonyManager's own
 * getITelephony method to get an internal telephony object, and endCall then looks up and invokes
 * that object's endCall method. Each reflective failure is printed and swallowed, so a caller
 * never learns whether the call was ended. If the first step yields null, endCall does nothing.
 */
package com.android.dialer.callblock.phonecontroller;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射来进行phone Object的获取
 */
public class HangUpTelephonyUtil {

    public static void endCall(Context context) {
        try {
            Object telephonyObject = getTelephonyObject(context);
            if (telephonyObject != null) {
                Class telephonyClass = telephonyObject.getClass();
                // getMethod finds only public methods, including inherited ones, on the runtime
                // class of the object that getITelephony returned.
                Method endCallMethod = telephonyClass.getMethod("endCall");
                endCallMethod.setAccessible(true);
                endCallMethod.invoke(telephonyObject);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private static Object getTelephonyObject(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class telephonyManagerClass = telephonyManager.getClass();
            // getDeclaredMethod searches only TelephonyManager's runtime class itself and also
            // finds non-public methods, which is why setAccessible follows.
            Method getITelephony = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            return getITelephony.invoke(telephonyManager);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
