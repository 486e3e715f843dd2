/*
 * Saves one dot item to DotDatabase and triggers a report at once only when the item is a click
 * action; any other item is just saved.
 */
package com.calrorix;

import android.content.Context;

import com.calrorix.sdk.libdotting.DotItem;
import com.calrorix.sdk.libdotting.TedDotting;

public final class DotRecordTask implements Runnable {
    final Context context;
    final DotItem dotItem;

    public DotRecordTask(Context context, DotItem dotItem) {
        this.context = context;
        this.dotItem = dotItem;
    }

    @Override
    public void run() {
        DotDatabase.getInstance(context).save(dotItem);
        if (dotItem.isClickAction()) {
            TedDotting.report(context);
        }
    }
}
