/*
 * A SingleNumQuery variant that asks the network for a number without first consulting the memory
 * cache. execute registers a MenuFromNetCallback with RequestCache and, only if that job is main,
 * fills in the request and posts it. Unlike the parent, it never hands the stored item to the
 * client; that item only supplies the server timestamp and local data for the post.
 */
package com.calrorix;

import android.content.Context;

import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.yellow.entry.RequestData;

public class MenuNumQuery extends SingleNumQuery {

  static final String TAG = "MenuNumQuery";

  /**
   * The item given by the caller or, when that is null, read from the local store just before
   * posting; it is passed on as the item whose timestamp and local data go into the request.
   */
  private NumAllInfoItem preloaded;

  public MenuNumQuery(Context context, String methodName,
          RequestData data,
          ISingleCallback callback, NumAllInfoItem itemFromDb) {
    super(context, methodName, data, callback);
    this.preloaded = itemFromDb;
  }

  @Override
  protected void execute() {
    String number = request.getNumber();
    RequestCache requestCache = RequestCache.getInstance();
    MenuFromNetCallback jobHolder = new MenuFromNetCallback(
            this, requestCache, number);
    requestCache.addCallback(request, jobHolder);
    requestItemFromNet(jobHolder);
  }

  private void requestItemFromNet(CancellableNumCallback jobHolder) {
    // Nothing is requested unless the job is still marked main after RequestCache
    // registration.
    if (!jobHolder.isMain()) {
      if (DEBUG) {
        TeddyLog.warn(TAG,
                "asyncGetNumInfoFromNet callback is not main.");
      }
      return;
    }

    String number = request.getNumber();
    if (preloaded == null) {
      preloaded = LocalNumSource.queryNumber(context,
              YellowPageEngine.isIndian() ? number
                      : PhoneUtil.getFormatNumber(number));
    }

    request.setIsIndian(YellowPageEngine.isIndian());
    request.setSign(extractTags(request.getMsgBody()));
    if (DEBUG) {
      TeddyLog.debug(TAG,
              "11.QuerySingleFromNet NumManager.getNumFromNetwork is called: "
                      + request);
    }

    requestFromNetwork(preloaded, request.getLng(),
            request.getLat(), jobHolder, request);
  }

}
