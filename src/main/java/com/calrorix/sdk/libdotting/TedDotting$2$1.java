package com.calrorix.sdk.libdotting;

import com.calrorix.AppDotTask;

import java.util.HashMap;

public class TedDotting$2$1 extends HashMap<String, Integer> {

    final AppDotTask val$appDotTask;

    /**
     * A map with one entry, the item's key mapped to 1. x0 is the initial capacity.
     */
    public TedDotting$2$1(final AppDotTask appDotTask, int x0) {
        super(x0);
        this.val$appDotTask = appDotTask;
        put(appDotTask.appDotItem.buildKey(), 1);
    }
}
