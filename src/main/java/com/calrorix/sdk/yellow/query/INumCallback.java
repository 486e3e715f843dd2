/*
 * Callback contract for number lookups: one result or a list arrives with a StatusCode, failures
 * go to onError, and isCancelled reports cancellation.
 */
package com.calrorix.sdk.yellow.query;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

import java.util.List;

public interface INumCallback
{
    public static enum StatusCode
    {
        NORMAL, NO_CHANGE, NOT_FOUND, OFF_LINE,
    }

    public void onNumInfo(StatusCode statusCode, NumAllInfoItem item);

    public void onNumInfoList(StatusCode statusCode, List<NumAllInfoItem> list);

    public void onError(Throwable error);

    public boolean isCancelled();
}
