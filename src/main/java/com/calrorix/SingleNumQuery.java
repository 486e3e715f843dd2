/*
 * Resolves one number for a client in stages. It checks the memory cache first, then registers
 * with RequestCache, which lets an equal request already in flight answer this one. Next it reads
 * the local database, and it posts to the network when the stored item is unusable or the request
 * is immediate, provided network access is allowed and the job is main. A reply whose names match
 * the message body leads to a second, menu request. notifyIfReady is the only caller of onSuccess
 * here, and the request is updated in place before each post.
 */
package com.calrorix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.android.contacts.http.TedHttpClient;
import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.http.NumHttpResponseHandler;
import com.calrorix.sdk.yellow.query.INumCallback;
import com.calrorix.sdk.yellow.util.NetEnv;
import com.calrorix.yellow.entry.RequestData;

import java.util.IllegalFormatException;
import java.util.List;

import org.json.JSONArray;

public class SingleNumQuery extends NumRequestTask {

  static final String TAG = "SingleNumQuery";

  final RequestData request;
  final ISingleCallback callback;
  /**
   * Passed to isLegal when deciding whether a stored item can stand without the network and may be
   * cached.
   */
  private final boolean strictCheck;
  /**
   * Set once the client has a valid item, so a database item read before a synchronous network
   * reply neither replaces that reply in the cache nor reaches the client after it.
   */
  private boolean delivered;
  /** Set when an equal request was already in flight: its reply reaches the callback later. */
  private volatile boolean joined;

  SingleNumQuery(Context context, String methodName,
          RequestData requestData, ISingleCallback callback) {
    this(context, methodName, requestData, false, callback);
  }

  public SingleNumQuery(Context context, String methodName,
          RequestData requestData, boolean strictCheck,
          ISingleCallback callback) {
    super(context, methodName);
    this.request = requestData;
    this.strictCheck = strictCheck;
    this.callback = callback;
  }

  @Override
  protected void execute() {
    NumItemCache itemCache = NumItemCache.getInstance();
    String number = request.getNumber();
    // Returns both on a valid cached item and when the cache marks the number as queried without
    // one; in the latter case the client gets no callback.
    if (notifyIfReady(itemCache.get(number))) {
      return;
    }
    RequestCache requestCache = RequestCache.getInstance();
    CancellableNumCallback job = new SingleNetCallback(this,
            requestCache, itemCache, number);
    // The RequestCache registration comes before the lookup. job.isMain() then gates both
    // the network request and the RequestCache notification.
    requestCache.addCallback(request, job);
    joined = !job.isMain();

    NumAllInfoItem infoFromDB = queryLocalThenNet(job);
    if (DEBUG) {
      TeddyLog.debug(TAG,
              "11.QuerySingle query is called: " + request);
    }
    // A stored item is cached only if it is legal under strictCheck, not for the in-call UI, and
    // not overtaken by a delivered network result.
    if (infoFromDB != null && infoFromDB.isLegal(strictCheck)
            && !request.isFromInCallUI() && !delivered) {
      if (request.isAccessNetwork() && DataBus.sIsAllowAccessNet) {
        itemCache.putInOnline(number, infoFromDB);
      } else {
        itemCache.putIn(number, infoFromDB);
      }
    }

    // A non-null but invalid stored item calls neither onSuccess here nor onFail below.
    if (!delivered) {
      notifyIfReady(infoFromDB);
    }
    // Without network access the job is no longer marked main, so a later callback does not
    // notify RequestCache.
    if (!(request.isAccessNetwork() && DataBus.sIsAllowAccessNet)) {
      job.setMain(false);
    }
    // onFail is reported only when the database has nothing and the network is not asked: the
    // request does not want it or network access is off.
    if (null == infoFromDB && !(request.isAccessNetwork() && DataBus.sIsAllowAccessNet)) {
      if (null != callback) {
        if (DEBUG) {
          TeddyLog.debug(TAG,
                  "19.mClientCallback onFail is called : " + request);
        }
        callback.onFail();
      }
    }
  }

  /** True when the query joined an equal request in flight, which answers it once that ends. */
  public boolean joinedRequestInFlight() {
    return joined;
  }

  /**
   * Delivers a valid item and sets delivered. For a null or invalid item it calls nothing and
   * returns true only when NumItemCache marks the number as queried under the request's network
   * mode (its own flag plus the global switch); execute uses that result to stop early.
   */
  boolean notifyIfReady(NumAllInfoItem item) {
    String number = request.getNumber();
    if (DEBUG) {
      TeddyLog.debug(TAG,
              "20: invokeCallbackIfNeeded is called" + request);
    }
    if (item != null && item.isValid()) {
      delivered = true;
      if (null != callback) {
        if (DEBUG) {
          TeddyLog.debug(TAG, "13.Client callback is called: "
                  + request);
        }
        callback.onSuccess(item);
      } else {
        if (DEBUG) {
          TeddyLog.debug(TAG, "18.Client callback is null: "
                  + request);
        }
      }
      return true;
    } else {
      NumItemCache itemCache = NumItemCache.getInstance();
      boolean queried = itemCache.isQueried(request.isAccessNetwork()
              && DataBus.sIsAllowAccessNet, number);
      if (queried) {
        if (DEBUG) {
          TeddyLog.debug(TAG,
                  "16.invokeCallbackIfNeeded return true but no result: "
                          + request);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Sets the Indian flag and signs, then reads the stored item, using the raw number for Indian
   * lookups and the formatted one otherwise. It posts only when that item is not legal or the
   * request is immediate, network access is allowed and the job is main. The item is returned
   * either way and serves as the post's baseline.
   */
  private NumAllInfoItem queryLocalThenNet(CancellableNumCallback job) {
    String number = request.getNumber();
    request.setIsIndian(YellowPageEngine.isIndian());
    request.setSign(extractTags(request.getMsgBody()));
    NumAllInfoItem infoFromDB = LocalNumSource.queryNumber(context,
            YellowPageEngine.isIndian() ? number
                    : PhoneUtil.getFormatNumber(number));
    if (DEBUG) {
      TeddyLog.debug(TAG,
              "21.Callback is main:" + job.isMain()
                      + "| QuerySingle.getNumInfoItem is called: "
                      + request);
    }
    // An immediate request skips this shortcut, so even a legal stored item goes out as the
    // baseline of a post.
    if (infoFromDB != null && infoFromDB.isLegal(strictCheck)
            && !request.isImmediate()) {
      if (DEBUG) {
        TeddyLog.debug(TAG,
                "17.QuerySingle.getNumInfoItem return db result: "
                        + request);
      }
      // No request is sent, so the stored item ends the registration as a reply would.
      if (job.isMain()) {
        RequestCache.getInstance().notifyResult(request, INumCallback.StatusCode.NORMAL, infoFromDB);
      }
      return infoFromDB;
    }
    if (request.isAccessNetwork() && DataBus.sIsAllowAccessNet
            && job.isMain()) {
      if (DEBUG) {
        TeddyLog.debug(TAG,
                "12.NumManager getNumFromNetwork is called: "
                        + request);
      }
      requestFromNetwork(infoFromDB, request.getLng(), request.getLat(),
              job, request);
    }
    return infoFromDB;
  }

  /**
   * Returns the first name item that matches the message body. An item with keys matches when
   * every key occurs in the body; an item without keys matches when its non-empty name does. With
   * keys bill and due, "your bill is due" matches; with bill and paid, the loop breaks at i = 1 of
   * 2. A null item, no names or an empty body give null.
   */
  protected NumAllInfoItem.NameItem matchNameItem(NumAllInfoItem numItem) {
    if (numItem == null) {
      return null;
    }
    List<NumAllInfoItem.NameItem> nameItem = numItem.getNames();
    if (nameItem == null || nameItem.size() <= 0) {
      return null;
    }

    String msgBody = request.getMsgBody();
    if (TextUtils.isEmpty(msgBody)) {
      return null;
    }

    NumAllInfoItem.NameItem nameItemMatched = null;
    for (NumAllInfoItem.NameItem nameItemTemp : nameItem) {
      List<String> keyList = nameItemTemp.getKeys();
      String name = nameItemTemp.getName();

      boolean matched = false;
      if (keyList != null && keyList.size() > 0) {
        int i;
        for (i = 0; i < keyList.size(); i++) {
          String keyWord = keyList.get(i);
          if (!msgBody.contains(keyWord)) {
            break;
          }
        }
        if (i >= keyList.size()) {
          matched = true;
        }
      } else {
        if (!TextUtils.isEmpty(name) && msgBody.contains(name)) {
          matched = true;
        }
      }

      if (matched) {
        nameItemMatched = nameItemTemp;
        break;
      }
    }
    return nameItemMatched;
  }

  protected void fetchMatchedMenu(NumAllInfoItem item,
          NumAllInfoItem.NameItem nameItem) {
    NumItemCache itemCache = NumItemCache.getInstance();
    String number = request.getNumber();
    // This menu job is neither registered with RequestCache nor checked for main.
    CancellableNumCallback job = new MenuNetCallback(
            this, itemCache, number);
    applyNameItem(item, nameItem, job);
  }

  private void applyNameItem(NumAllInfoItem item,
          NumAllInfoItem.NameItem nameItem,
          CancellableNumCallback job) {
    // The request's sign becomes a one-element JSON array: the name item's sign, or its name when
    // the sign is empty or DataBus.sIsIndian is set.
    if (nameItem != null) {
      request.setBodyMatchNameItem(true);
      request.setMatchedKeyList(nameItem.getKeys());
      JSONArray jsonArray = new JSONArray();
      String signs = nameItem.getSign();
      if (!TextUtils.isEmpty(signs) && !DataBus.sIsIndian) {
        jsonArray.put(signs);
      } else {
        jsonArray.put(nameItem.getName());
      }
      request.setSign(jsonArray.toString());
    }
    // The received item's server timestamp goes into the request, and the item is also the
    // baseline of the menu post.
    request.setSrvTimestamp(item.getSrvTimestamp());
    if (DEBUG) {
      TeddyLog.debug(TAG,
              "24.asyncGetSmsMenuFromNet yellowPageData is : " + request);
    }
    requestMenu(item, request.getLng(), request.getLat(), job, request);
  }

  /**
   * 从网络获取号码信息
   */
  protected void requestFromNetwork(NumAllInfoItem phoneData, float longitude, float latitude,
          INumCallback callback, RequestData yellowPageData) {
    // With no request data nothing is posted, and the callback is never invoked.
    if (null == yellowPageData) {
      if (DEBUG) {
        TeddyLog.warn(TAG, "getNumFromNetwork data is null!");
      }
      return;
    }
    // Indian requests use the SMS URL when isIndianSmsNumber accepts the number and the Indian URL
    // otherwise. Other immediate requests use URL_IM_MENU, and everything else uses URL_NUM.
    String netUrl = NetEnv.URL_NUM;
    if (yellowPageData.isIndianRequest()) {
      if(isIndianSmsNumber(yellowPageData.getNumber())){
        netUrl = NetEnv.getIndianSmsUrl();
      }else {
        netUrl = NetEnv.getIndianUrl();
      }
    } else if (yellowPageData.isImmediate()) {
      netUrl = NetEnv.URL_IM_MENU;
    }
    if (DEBUG){
      Log.d(TAG,"_________-NetEnv.URL_NUM="+netUrl);
    }
    postRequest(netUrl, phoneData, longitude, latitude, callback,
            yellowPageData);
  }

  /**
   * Returns false whenever DictFileChecker.isReady accepts the number. Otherwise a number that
   * starts with a digit counts only if that digit is 5, and any other first character counts, so
   * 512 gives true, 912 false and +91 true. An empty number throws StringIndexOutOfBoundsException
   * at charAt(0).
   */
  private boolean isIndianSmsNumber(String number) {
    if(NumRequestTask.DictFileChecker.isReady(number)){
      return false;
    }

    char c = number.charAt(0);
    if(Character.isDigit(c)){
      return number.startsWith("5");
    }
    return true;
  }

  /**
   * 请求菜单
   */
  private void requestMenu(NumAllInfoItem phoneData, float longitude,
          float latitude, INumCallback callback, RequestData yellowPageData) {
    if (DEBUG) {
      Log.i(TAG, "Request the menu url is : " + NetEnv.URL_MENU);
    }
    postRequest(NetEnv.URL_MENU, phoneData, longitude, latitude, callback,
            yellowPageData);
  }

  private void postRequest(String requestUrl, NumAllInfoItem phoneData,
          float longitude, float latitude, INumCallback callback,
          RequestData yellowPageData) {
    if (null == yellowPageData) {
      if (DEBUG) {
        TeddyLog.warn(TAG, "getFromNetwork data is null!");
      }
      return;
    }
    String requestJson = null;
    // -1 is sent as the original server time when there is no stored item.
    int originSrvTime = -1;
    if (phoneData != null) {
      originSrvTime = phoneData.getSrvTimestamp();
    }
    try {
      requestJson = buildRequestJson(yellowPageData,
              longitude, latitude, originSrvTime);
    } catch (IllegalFormatException e) {
      if (DEBUG) {
        Log.e(TAG, "new param entity error", e);
      }
    }

    String number = yellowPageData.getNumber();
    NumHttpResponseHandler handler = createResponseHandler(number,
            callback);
    handler.setCallback(callback);

    //set local header data and markData
    if (phoneData != null && phoneData.hasLocalData()) {
      handler.setLocalData(LocalNumSource.localDataOf(yellowPageData.getNumber(), phoneData));
    }
    TedHttpClient.syncPost(requestUrl, requestJson, handler);
  }
}
