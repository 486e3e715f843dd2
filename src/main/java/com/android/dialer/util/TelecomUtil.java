/*
 * Gives the system call-log content URI that call-log queries run against.
 */
package com.android.dialer.util;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

public class TelecomUtil {
    public static Uri getCallLogUri(Context context) {
        return CallLog.Calls.CONTENT_URI;
    }
}
