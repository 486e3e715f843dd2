/*
 * Receives the reply to the menu request that SingleNumQuery.fetchMatchedMenu posts after a name
 * item matched. The reply is cached unless the request came from the in-call UI and is then
 * offered to the client; an error reports onFail. The job has no RequestCache registration, so it
 * never calls notifyResult or notifyError.
 */
package com.calrorix;

import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.query.INumCallback;

import java.util.List;

class MenuNetCallback extends CancellableNumCallback {

  final SingleNumQuery outer;
  final NumItemCache cache;
  final String number;

  MenuNetCallback(SingleNumQuery outer, NumItemCache itemCache, String number) {
    this.outer = outer;
    this.cache = itemCache;
    this.number = number;
  }

  @Override
  public void onNumInfo(INumCallback.StatusCode statusCode, NumAllInfoItem item) {

    if (NumRequestTask.DEBUG) {
      TeddyLog.debug(SingleNumQuery.TAG,
              "22.Get menu from net success, request data : "
                      + outer.request);
    }
    if (!outer.request.isFromInCallUI()) {
      this.cache.putInOnline(this.number, item);
    }
    outer.notifyIfReady(item);
  }

  @Override
  public void onNumInfoList(INumCallback.StatusCode statusCode, List<NumAllInfoItem> items) {
    // ignore
  }

  @Override
  public void onError(Throwable throwable) {
    // The error is logged only when NumRequestTask.DEBUG is set, but onFail is called either way.
    if (NumRequestTask.DEBUG) {
      TeddyLog.error(SingleNumQuery.TAG,
              "23.Get menu from network failed. request is "
                      + outer.request);
    }
    if (null != outer.callback) {
      outer.callback.onFail();
    }
  }

}
