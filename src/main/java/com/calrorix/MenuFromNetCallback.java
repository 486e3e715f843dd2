/*
 * Handles the network reply for a MenuNumQuery lookup. A reply whose names match the request's
 * message body is passed on to a menu request. Any other reply is cached and offered to the
 * client, and an error ends the lookup with onFail. RequestCache hears of the reply or the error
 * only while this job is still marked main.
 */
package com.calrorix;

import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.query.INumCallback;

import java.util.List;

class MenuFromNetCallback extends CancellableNumCallback {

  final MenuNumQuery outer;
  final RequestCache requestCache;
  final String number;

  MenuFromNetCallback(MenuNumQuery outer,
          RequestCache requestCache, String number) {
    this.outer = outer;
    this.requestCache = requestCache;
    this.number = number;
  }

  @Override
  public void onNumInfo(INumCallback.StatusCode statusCode, NumAllInfoItem item) {

    if (NumRequestTask.DEBUG) {
      TeddyLog.debug(MenuNumQuery.TAG,
              "12.Get item from network onSuccess: " + outer.request);
    }
    NumAllInfoItem.NameItem matchName = outer.matchNameItem(item);
    if (matchName != null) {
      // The menu reply comes back through the MenuNetCallback that fetchMatchedMenu creates, so in
      // this branch nothing is cached and RequestCache is not notified.
      outer.fetchMatchedMenu(item, matchName);
    } else {
      // Only a job still marked main notifies RequestCache.
      if (this.isMain()) {
        requestCache.notifyResult(outer.request, statusCode, item);
      }
      if (!outer.request.isFromInCallUI()) {
        NumItemCache itemCache = NumItemCache.getInstance();
        itemCache.putInOnline(this.number, item);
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
    TeddyLog.error(MenuNumQuery.TAG,
            "13.Get item from network failed. request is "
                    + outer.request);
    if (this.isMain()) {
      requestCache.notifyError(outer.request, throwable);
    }

    if (null != outer.callback) {
      outer.callback.onFail();
    }
  }

}
