/*
 * Receives a map of string keys to BaseItem subtypes through onSuccess or onPartSuccess, or else a
 * bare onFail.
 */
package com.calrorix.sdk.yellow;

import com.calrorix.yellow.entry.BaseItem;

import java.util.HashMap;

public interface IListCallback extends IExceptionCallback {
    void onSuccess(HashMap<String, ? extends BaseItem> data);

    void onPartSuccess(HashMap<String, ? extends BaseItem> data);

    void onFail();
}
