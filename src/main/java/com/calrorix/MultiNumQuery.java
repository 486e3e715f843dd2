/*
 * Looks up many numbers at once: first the memory cache, then the local database, then paged
 * network requests. The deduplicated request list shrinks as numbers get a usable item, so each
 * later stage asks only for what is still missing. cachedItems collects the results and is shared
 * with BatchNetCallback, which refills it as pages arrive. tryFinish reports onSuccess once the
 * map holds requestCount entries. With network access, BatchNetCallback settles the outcome after
 * its last page.
 */
package com.calrorix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.android.contacts.http.TedHttpClient;
import com.calrorix.sdk.utils.HeaderUtils;
import com.calrorix.sdk.yellow.IListCallback;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.http.NumListHttpResponseHandler;
import com.calrorix.sdk.yellow.query.INumCallback;
import com.calrorix.sdk.yellow.util.NetEnv;
import com.calrorix.yellow.entry.LocalDataEntry;
import com.calrorix.yellow.entry.RequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiNumQuery extends NumRequestTask {

  static final String TAG = "MultiNumQuery";

  /**
   * Count of distinct numbers, fixed here; requests may shrink below it, but success needs this
   * many map entries.
   */
  final int requestCount;
  final IListCallback callback;

  private final ArrayList<RequestData> requests;
  /**
   * Read from the first request only, combined with the global DataBus switch, and applied to the
   * whole batch.
   */
  private final boolean allowNetAccess;
  /**
   * Result map, assigned in execute and refilled by BatchNetCallback.
   */
  HashMap<String, NumAllInfoItem> cachedItems;

  public MultiNumQuery(Context context, String methodName,
          List<RequestData> requestDatas, IListCallback callback) {
    super(context, methodName);
    this.callback = callback;

    if (requestDatas != null && requestDatas.size() > 0) {
      int initSize = requestDatas.size();
      requests = new ArrayList<RequestData>(initSize);
      HashSet<String> processed = new HashSet<String>();

      // Duplicate numbers are dropped and the first is kept: A, B, A give requests A, B and a
      // requestCount of 2.
      for (int i = 0; i < initSize; i++) {
        RequestData data = requestDatas.get(i);
        if (processed.add(data.getNumber())) {
          requests.add(data);
        }
      }
      requestCount = requests.size();
      allowNetAccess = requests.get(0).isAccessNetwork()
              && DataBus.sIsAllowAccessNet;
    } else {
      requestCount = 0;
      allowNetAccess = false;
      requests = new ArrayList<RequestData>(0);
    }
  }

  @Override
  protected void execute() {
    NumItemCache cache = NumItemCache.getInstance();
    cachedItems = cache.getItemFromCacheByNumbers(requests);
    if (tryFinish(cachedItems)) {
      if (DEBUG) {
        TeddyLog.debug(TAG, "Get all number info from memory cache.");
      }
      return;
    }

    // Only numbers still in requests, after tryFinish removed the settled ones, go to the database
    // and the network.
    List<NumAllInfoItem> itemsFromDb = loadFromDbAndNet();
    for (NumAllInfoItem num : itemsFromDb) {
      // Database items use putInOnline when the network may also answer, otherwise putIn.
      if (allowNetAccess) {
        cache.putInOnline(num.getNumber(), num);
      } else {
        cache.putIn(num.getNumber(), num);
      }
    }
    fillFromCache(cachedItems, cache);
    // With network access, an entry that is null, invalid and expired, or isFromNumDic returns
    // early and leaves the outcome to BatchNetCallback; only a map with none of these is checked
    // here.
    if (allowNetAccess) {
      for (NumAllInfoItem num : cachedItems.values()) {
        if (num == null) {
          return;
        }
        if (!num.isValid() && num.hasExpired()) {
          return;
        }
        if (num.isFromNumDic()) {
          return;
        }
      }
    }
    tryFinish(cachedItems);
  }

  /**
   * Re-reads the cache for the numbers still in requests. Keys the cache has are replaced by its
   * items, while keys it lacks keep their earlier items, so entries settled before their request
   * was removed survive.
   */
  void fillFromCache(HashMap<String, NumAllInfoItem> result, NumItemCache cache) {
    HashMap<String, NumAllInfoItem> fromCache = cache.getItemFromCacheByNumbers(requests);
    result.keySet().removeAll(fromCache.keySet());
    result.putAll(fromCache);
  }

  /**
   * Succeeds only when the map has exactly requestCount entries. When it is short, every non-null,
   * valid, unexpired, non-isFromNumDic entry has its request removed. For example, with 3 numbers
   * and 2 good cached items, both leave requests and the method returns false.
   */
  boolean tryFinish(HashMap<String, NumAllInfoItem> result) {
    if (result != null && result.size() < requestCount) {
      for (Map.Entry<String, NumAllInfoItem> entry : result.entrySet()) {
        NumAllInfoItem num = entry.getValue();
        if (num == null) {
          continue;
        }
        if (!num.isValid()) {
          continue;
        }
        if (num.hasExpired()) {
          continue;
        }
        if (num.isFromNumDic()) {
          continue;
        }
        removeRequest(entry.getKey());
      }
    }

    if (result != null && result.size() == requestCount) {
      if (callback != null) {
        callback.onSuccess(result);
      }
      return true;
    }
    return false;
  }

  /**
   * Removes the first request whose number equals the key; TextUtils.equals also matches two
   * nulls.
   */
  private void removeRequest(String number) {
    Iterator<RequestData> iterator = requests.iterator();
    while (iterator.hasNext()) {
      RequestData next = iterator.next();
      String num = next.getNumber();
      if (TextUtils.equals(number, num)) {
        iterator.remove();
        break;
      }
    }
  }

  /**
   * Sets the signs from each message body on its request and formats the numbers for the database
   * query. With network access it also starts the paged network requests, then returns the
   * database items.
   */
  private List<NumAllInfoItem> loadFromDbAndNet() {
    ArrayList<RequestData> requestsWithSigns = new ArrayList<RequestData>();
    List<String> numbers = new ArrayList<String>(requestsWithSigns.size());
    for (RequestData data : requests) {
      data.setSign(extractTags(data.getMsgBody()));
      requestsWithSigns.add(data);
      String formatNumber = PhoneUtil.getFormatNumber(data.getNumber());
      numbers.add(formatNumber);
    }

    List<LocalDataEntry> localDataList = new ArrayList<LocalDataEntry>();
    List<NumAllInfoItem> dbItems = LocalNumSource.getInstance(context).queryNumbers(
          requestsWithSigns, numbers, localDataList);
    if (allowNetAccess) {
      int size = requestsWithSigns.size();
      // The batch count is the ceiling of size over MAX_NUMS_PER_REQ, the same count
      // requestFromNetwork pages by, so BatchNetCallback finishes on the last reply or error. If
      // the limit were 20, 45 requests would give 2 + 1 = 3 batches; 0 requests give none.
      int division = size / NetEnv.MAX_NUMS_PER_REQ;
      boolean hasRemainder = size % NetEnv.MAX_NUMS_PER_REQ > 0;
      int batch = division + (hasRemainder ? 1 : 0);
      requestFromNetwork(requestsWithSigns, 0f, 0f,
              new BatchNetCallback(this, batch),
              localDataList);
    }
    return dbItems;
  }

  /**
   * get yellow page number info list from network.
   */
  private void requestFromNetwork(List<RequestData> numbers, float lng,
          float lat, INumCallback callback, List<LocalDataEntry> localDataList) {
    int numListSize = numbers.size();
    if (DEBUG) {
      TeddyLog.info(TAG, "getNumListFromNetwork. size: " + numListSize);
    }
    int total = NetEnv.MAX_NUMS_PER_REQ; // numbers sent per request
    double numPage = numListSize * 1.0 / total;
    // The last page may be short: with 45 numbers and a page size of 20, the pages cover 0–20,
    // 20–40 and 40–45, because toIndex is clamped to the list size.
    int taskCount = (int) Math.ceil(numPage);
    for (int i = 0; i < taskCount; i++) {
      List<String> reqNumberList = new ArrayList<String>();
      int fromIndex = i * total;
      int pageEnd = fromIndex + total;
      int toIndex = pageEnd > numListSize ? numListSize : pageEnd;
      JSONObject requestJson = new JSONObject();
      try {
        JSONObject headJson = HeaderUtils.makeHeaderJson(context, lng, lat);
        requestJson.put("header", headJson);
        JSONObject dataJson = new JSONObject();
        requestJson.put("data", dataJson);
        JSONArray phonesJson = new JSONArray();
        for (int index = fromIndex; index < toIndex; index++) {
          RequestData item = numbers.get(index);
          // Null entries are skipped and left out of reqNumberList, the list handed to this page's
          // handler.
          if (item == null) {
            continue;
          }
          JSONArray contentSign = toJsonArray(item.getSign());
          String shopId = item.getShopId();
          String primaryPhone = item.getPrimaryPhone();
          JSONObject jsonObject = new JSONObject();
          String number = item.getNumber();
          reqNumberList.add(number);
          jsonObject.put("phone", number);
          jsonObject.put("dataType", item.getDataType());
          jsonObject.put("operationType", item.getOperationType());
          jsonObject.put("duration", item.getDuration());
          jsonObject.put("contact", item.getContactType());
          jsonObject.put("recordtime", item.getRecordTime());
          jsonObject.put("lasttime", item.getSrvTimestamp());
          jsonObject.put("city", DataBus.USER_CITY);
          // Data type 1 adds the content signs, shop id and primary phone when present; any other
          // type sends the ring time instead.
          if (1 == item.getDataType()) {
            if (null != contentSign) {
              jsonObject.put("contentSign", contentSign);
            }
            if (!TextUtils.isEmpty(shopId)){
              jsonObject.put("shop_id", shopId);
            }
            if (!TextUtils.isEmpty(primaryPhone)){
              jsonObject.put("primaryphone", primaryPhone);
            }
          } else {
            jsonObject.put("ringtime", item.getRingTime());
          }
          phonesJson.put(jsonObject);
        }
        dataJson.put("phones", phonesJson);
      } catch (JSONException e) {
        if (DEBUG) {
          Log.e(TAG, "make json error, maybe a value is null", e);
        }
      }
      String request = CryptoUtil.encryptWithContactKey(requestJson.toString());
      NumListHttpResponseHandler handler = new NumListHttpResponseHandler();
      handler.setReqNumberList(reqNumberList);
      handler.setContext(context);
      handler.setCallback(callback);
      handler.setLocalDataList(localDataList);
      if (DEBUG) {
        Log.d("___________","_________list NetEnv.URL_NUM="+ NetEnv.URL_NUM);
      }
      TedHttpClient.post(NetEnv.URL_NUMS, request, handler);
    }
  }
}
