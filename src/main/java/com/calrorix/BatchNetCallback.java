package com.calrorix;

import android.util.Log;

import com.calrorix.sdk.yellow.IListCallback;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.query.INumCallback;

import java.util.List;

/**
 * Counts replies across the network batches of one MultiNumQuery and reports the final result once
 * the last batch is in.
 */
class BatchNetCallback extends CancellableNumCallback {

  /**
   * Starts at 1 and is compared before increment, so the reply numbered batchTotal finishes. With
   * 3 batches the checks see 1, 2, then 3.
   */
  private int batchDone = 1;
  final int batchTotal;
  final MultiNumQuery outer;
  private boolean ignoreNext;

  BatchNetCallback(MultiNumQuery outer, int batchTotal) {
    this.outer = outer;
    this.batchTotal = batchTotal;
  }

  @Override
  public void onNumInfoList(INumCallback.StatusCode statusCode, List<NumAllInfoItem> infoList) {
    // After an error, the next list reply is dropped without being counted, because the error
    // already counted one batch.
    if (ignoreNext) {
      ignoreNext = false;
      return;
    }
    NumItemCache cache = NumItemCache.getInstance();
    for (NumAllInfoItem item : infoList) {
      cache.putInOnline(item.getNumber(), item);
    }

    outer.fillFromCache(outer.cachedItems, cache);
    boolean allDone = batchDone++ >= batchTotal;
    // After a failed page the map stays short of a full result, so it is reported as onError
    // reports it.
    if (allDone && !outer.tryFinish(outer.cachedItems)) {
      reportKept();
    }
  }

  @Override
  public void onNumInfo(INumCallback.StatusCode statusCode, NumAllInfoItem item) {
    // ignore
  }

  @Override
  public void onError(Throwable throwable) {
    Log.e(MultiNumQuery.TAG, "Get list from network failed." + throwable);
    ignoreNext = true;
    boolean allDone = batchDone++ >= batchTotal;
    if (allDone) {
      reportKept();
    }
  }

  /**
   * The callback is given the current map directly: nothing gives onFail, fewer than
   * requestCount gives onPartSuccess, otherwise onSuccess.
   */
  private void reportKept() {
    IListCallback callback = outer.callback;
    if (callback == null) {
      return;
    }
    if (outer.cachedItems.size() <= 0) {
      callback.onFail();
    } else if (outer.cachedItems.size() < outer.requestCount) {
      callback.onPartSuccess(outer.cachedItems);
    } else {
      callback.onSuccess(outer.cachedItems);
    }
  }

}
