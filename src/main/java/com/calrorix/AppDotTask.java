package com.calrorix;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.sdk.libdotting.AppDotItem;
import com.calrorix.sdk.libdotting.BubbleDotItem;
import com.calrorix.sdk.libdotting.TedDotting;
import com.calrorix.sdk.libdotting.TedDotting$2$1;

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
        // Function 3 also stores a bubble record (function 1, type 1) sharing this item's position
        // and business id.
        if (appDotItem.getFunction() == 3) {
            BubbleDotItem bubbleDotItem = new BubbleDotItem.Builder()
                    .setFunction(1)
                    .setFunctionType(1)
                    .setPosition(appDotItem.getPosition())
                    .setBusinessId(appDotItem.getBusinessId())
                    .build();
            dotDatabase.save(bubbleDotItem);
        }
        dotDatabase.save(appDotItem);
        // An empty alternate URL triggers init. The URL is then read again, so reportTo gets the
        // value from after init, not the stale empty one.
        String url = TedDotting.getAltUrl();
        if (TextUtils.isEmpty(url)) {
            TedDotting.init(context);
        }
        TedDotting.reportTo(context, TedDotting.getAltUrl(), new TedDotting$2$1(this, 1));
    }
}
