/*
 * Runnable that only asks TedDotting to report, without saving any dot data itself.
 */
package com.calrorix;

import android.content.Context;

import com.calrorix.sdk.libdotting.TedDotting;

/**
 * 触发打点上报
 */
public final class DotStartTask implements Runnable {
    final Context context;

    public DotStartTask(Context context) {
        this.context = context;
    }


    @Override
    public void run() {
        TedDotting.report(context);
    }
}
