/*
 * Reads facts about the running app: the channel number from the manifest meta-data and the name
 * of the current process.
 */
package com.calrorix.android.contacts.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

public class AppUtil {
    /** The "CHANNEL" meta-data of the application, 0 when there is none. */
    public static int getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data and a missing key both give 0. A value that is not an integer also
            // falls back to getInt's default of 0.
            return info.metaData == null ? 0 : info.metaData.getInt("CHANNEL", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Finds the running process whose pid matches this one. If the list is unavailable or has no
     * match, it falls back to the package name, which is the default process name.
     */
    public static String getCurProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
