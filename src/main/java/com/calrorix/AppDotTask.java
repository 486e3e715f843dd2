/*
 * Saves an app dot item to DotDatabase and then reports it, as a Runnable for whatever executor
 * runs it. For a message-bubble item, run first saves an extra underline-bubble click item that
 * copies this item's position and business id, then saves the item itself. It then reports a count
 * of one for this task.
 */
package com.calrorix;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.sdk.libdotting.AppDotItem;
import com.calrorix.sdk.libdotting.BubbleDotItem;
import com.calrorix.sdk.libdotting.TedDotting;

/**
 * 保存应用打点并上报
 */
public final class AppDotTask implements Runnable {
    final Context context;
    public final AppDotItem appDotItem;

    public AppDotTask(Context context, AppDotItem appDotItem) {
        this.context = context;
        this.appDotItem = appDotItem;
    }

    @Override
    public void run() {
        DotDatabase dotDatabase = DotDatabase.getInstance(context);
        // A message bubble also stores an underline-bubble click sharing this item's position and
        // business id.
        if (appDotItem.getFunction() == AppDotItem.FUNC_MESSAGE_BUBBLE) {
            BubbleDotItem bubbleDotItem = new BubbleDotItem.Builder()
                    .setFunction(BubbleDotItem.FUNC_UNDERLINE_BUBBLE)
                    .setFunctionType(BubbleDotItem.FUNC_TYPE_CLICK)
                    .setPosition(appDotItem.getPosition())
                    .setBusinessId(appDotItem.getBusinessId())
                    .build();
            dotDatabase.save(bubbleDotItem);
        }
        dotDatabase.save(appDotItem);
        // When the alternate URL is empty, TedDotting is initialized before reporting.
        String url = TedDotting.getAltUrl();
        if (TextUtils.isEmpty(url)) {
            TedDotting.init(context);
        }
        // The URL is read again here, not from the local variable, so any value that init set
        // above is the one passed on.
        TedDotting.reportTo(context, TedDotting.getAltUrl(), new TedDotting.AppDotCount(this, 1));
    }
}
