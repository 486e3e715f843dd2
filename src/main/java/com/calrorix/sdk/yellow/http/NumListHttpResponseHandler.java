/*
 * Parses the reply for a page of numbers. Each phone entry is wrapped as a single-number reply,
 * re-encrypted and passed to NumHttpResponseHandler.keep, so it is stored in the same form as a
 * single lookup and merged with that number's local data. The result list follows reqNumberList in
 * order and length. Any error, whether from decryption, a non-zero code, JSON or transport, goes
 * through fail.
 */
package com.calrorix.sdk.yellow.http;

import android.content.Context;

import com.calrorix.CryptoUtil;
import com.calrorix.android.contacts.http.AbsResponseHandler;
import com.calrorix.android.contacts.http.ResponseContent;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.query.INumCallback;
import com.calrorix.yellow.entry.LocalDataEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's reply for a page of numbers: {"code":0,"data":{"phones":[{...}, ...]}}. Every
 * requested number gets an item, a not-valid one when the server doesn't know it.
 */
public class NumListHttpResponseHandler extends AbsResponseHandler<List<NumAllInfoItem>> {
    private List<String> reqNumberList;
    private Context context;
    private INumCallback callback;
    private List<LocalDataEntry> localDataList;

    public void setReqNumberList(List<String> reqNumberList) {
        this.reqNumberList = reqNumberList;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(INumCallback callback) {
        this.callback = callback;
    }

    public void setLocalDataList(List<LocalDataEntry> localDataList) {
        this.localDataList = localDataList;
    }

    @Override
    public List<NumAllInfoItem> parseResponse(ResponseContent response, boolean isFromThread) throws IOException {
        try {
            JSONObject reply = NumHttpResponseHandler.readReply(response.string());
            // Unlike a single lookup, a non-zero code fails the whole page instead of marking
            // numbers not found.
            if (reply.optInt("code", -1) != 0) {
                throw new IOException("The server refused the page: " + reply.optInt("code", -1));
            }
            // Local data is looked up by number; if a number appears twice, the later entry wins.
            Map<String, LocalDataEntry> local = new HashMap<>();
            if (localDataList != null) {
                for (LocalDataEntry entry : localDataList) {
                    local.put(entry.getNumber(), entry);
                }
            }
            Map<String, NumAllInfoItem> found = new HashMap<>();
            JSONArray phones = reply.getJSONObject("data").getJSONArray("phones");
            for (int i = 0; i < phones.length(); i++) {
                // Wrapping gives keep and the store the same {"code":0,"data":...} shape that a
                // single-number reply has, and encryption gives saveReply the encrypted form it
                // gets there.
                JSONObject one = new JSONObject().put("code", 0).put("data", phones.getJSONObject(i));
                // An entry without "phone" fails the whole page. A number that the server spells
                // differently from the request stays not found below.
                String number = phones.getJSONObject(i).getString("phone");
                // If the server sends a number twice, the later item replaces the earlier one in
                // the map, though both were stored by keep.
                found.put(number, NumHttpResponseHandler.keep(context, number,
                        CryptoUtil.encryptWithContactKey(one.toString()), one, local.get(number)));
            }
            List<NumAllInfoItem> items = new ArrayList<>();
            // reqNumberList must be set before parsing; if it is null, a NullPointerException
            // escapes, because the catch does not cover it.
            for (String number : reqNumberList) {
                // Example: a request for [A, B] with only B in the reply gives [notFound(A), item
                // for B].
                items.add(found.containsKey(number) ? found.get(number) : NumHttpResponseHandler.notFound(number));
            }
            return items;
        } catch (IOException | JSONException e) {
            // fail has already answered the callback, so the null result keeps onSuccess silent.
            fail(e);
            return null;
        }
    }

    @Override
    public void onSuccess(int statusCode, List<NumAllInfoItem> items) {
        if (items != null && callback != null) {
            // Locks the shared callback so that this delivery cannot land between another page's
            // error and its empty list.
            synchronized (callback) {
                callback.onNumInfoList(INumCallback.StatusCode.NORMAL, items);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable throwable) {
        fail(throwable);
    }

    /**
     * A failed page reports its error and then its own empty list, which the batch callback drops
     * after the error, so the page counts once. Pages answer on several threads, so the pair is
     * delivered together.
     */
    private void fail(Throwable throwable) {
        if (callback != null) {
            synchronized (callback) {
                callback.onError(throwable);
                // A new empty list on every failure, so no page shares its list with another.
                callback.onNumInfoList(INumCallback.StatusCode.NOT_FOUND, new ArrayList<NumAllInfoItem>());
            }
        }
    }
}
