/*
 * Handles the network reply for the job SingleNumQuery.execute registers with RequestCache. A
 * reply whose names match the message body starts a menu request. Any other reply goes to
 * RequestCache while this job is main, into the memory cache unless it came from the in-call UI,
 * and to the client through notifyIfReady. An error notifies RequestCache when main, then calls
 * onFail.
 */
package com.calrorix;

import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.query.INumCallback;

import java.util.List;

class SingleNetCallback extends CancellableNumCallback {

  final SingleNumQuery outer;
  final RequestCache requestCache;
  final NumItemCache cache;
  final String number;

  SingleNetCallback(SingleNumQuery outer, RequestCache requestCache,
          NumItemCache itemCache, String number) {
    this.outer = outer;
    this.requestCache = requestCache;
    this.cache = itemCache;
    this.number = number;
  }

  @Override
  public void onNumInfo(INumCallback.StatusCode statusCode, NumAllInfoItem item) {

    if (NumRequestTask.DEBUG) {
      TeddyLog.debug(
              SingleNumQuery.TAG,
              "14.Get item from network onSuccess: "
                      + outer.request);
    }
    NumAllInfoItem.NameItem matchName = outer.matchNameItem(item);
    if (matchName != null) {
      // The menu reply returns through a MenuNetCallback, so this branch neither caches nor
      // notifies RequestCache.
      outer.fetchMatchedMenu(item, matchName);
    } else {
      // Only a job still marked main notifies RequestCache.
      if (this.isMain()) {
        requestCache.notifyResult(outer.request, statusCode, item);
      }
      if (!outer.request.isFromInCallUI()) {
        this.cache.putInOnline(this.number, item);
      }
      outer.notifyIfReady(item);
    }
  }

  @Override
  public void onNumInfoList(INumCallback.StatusCode statusCode, List<NumAllInfoItem> items) {
    //获取单个号码信息不存在此类回调
  }

  @Override
  public void onError(Throwable throwable) {
    TeddyLog.error(SingleNumQuery.TAG,
            "15.Get item from network failed. request is "
                    + outer.request);
    TeddyLog.error(SingleNumQuery.TAG,
            "15.Exception is " + throwable);
    if (this.isMain()) {
      requestCache.notifyError(outer.request, throwable);
    }

    // The delivered flag is not checked here, so onFail follows even if a stored item already
    // reached onSuccess.
    if (null != outer.callback) {
      outer.callback.onFail();
    }
  }

}
