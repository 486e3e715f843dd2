/*
 * Reads device identity values, turning any missing service, null value or refused read into ""
 * instead of an exception. getDeviceId picks the first non-empty identity in a fixed order:
 * getIMEI (unless the caller opts out), then the Android id, then a random UUID with
 * GENERATED_PREFIX that is made once and kept in the "ted_sdk" preferences file, which
 * SdkSharedPrefs also uses. isGenerated recognises that last kind by its prefix.
 */
package com.calrorix.android.contacts.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;
import java.util.function.Function;

/** Device identity; every read the phone refuses gives "". */
public class SysInfoUtil {
    /**
     * Marks ids made on this device, so isGenerated can tell them from telephony or Android ids;
     * changing it leaves ids already stored unrecognised.
     */
    private static final String GENERATED_PREFIX = "g-";

    public static String getIMEI(Context context) {
        return readPhone(context, TelephonyManager::getDeviceId);
    }

    public static String getPhoneNumber(Context context) {
        return readPhone(context, TelephonyManager::getLine1Number);
    }

    /**
     * Shared by the telephony getters: a missing manager, a null value or a RuntimeException such
     * as SecurityException all give "".
     */
    private static String readPhone(Context context, Function<TelephonyManager, String> read) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String value = tm == null ? null : read.apply(tm);
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return getDeviceId(context, true);
    }

    /**
     * The IMEI when readPhone allows it, else the Android id, else an id generated once and kept.
     */
    public static String getDeviceId(Context context, boolean readPhone) {
        // With readPhone false the telephony read is skipped and the Android id is tried first.
        String id = readPhone ? getIMEI(context) : "";
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("ted_sdk", Context.MODE_PRIVATE);
            id = prefs.getString("generated_id", null);
            // The id is generated only when none is stored, so later calls return the same value;
            // apply persists it without blocking the caller.
            if (id == null) {
                id = GENERATED_PREFIX + UUID.randomUUID();
                prefs.edit().putString("generated_id", id).apply();
            }
        }
        return id;
    }

    public static boolean isGenerated(String deviceId) {
        // Null gives false, as does any id without the prefix.
        return deviceId != null && deviceId.startsWith(GENERATED_PREFIX);
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null connection info throws NullPointerException here, which the catch below turns
            // into "".
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
