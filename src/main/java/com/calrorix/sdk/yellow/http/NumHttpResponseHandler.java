/*
 * Turns one number's encrypted server reply into a NumAllInfoItem; all four setters must be called
 * before the reply is parsed. parseResponse decides between not found and found and records that
 * decision in status, which onSuccess then passes to the callback with the item. readReply,
 * notFound and keep are static so that NumListHttpResponseHandler can apply them to each number of
 * a page. A parse error calls onError and yields null, which onSuccess skips, so the callback
 * hears only once.
 */
package com.calrorix.sdk.yellow.http;

import android.content.Context;

import com.calrorix.CryptoUtil;
import com.calrorix.LocalNumSource;
import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.android.contacts.http.AbsResponseHandler;
import com.calrorix.android.contacts.http.ResponseContent;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.query.INumCallback;
import com.calrorix.yellow.entry.LocalDataEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The server's reply for one number: {"code":0,"data":{...}}, encrypted with the contact key.
 * A found number is kept in the local store with the user's own data merged in; any other code
 * means not found. Errors reach the callback's onError.
 */
public class NumHttpResponseHandler extends AbsResponseHandler<NumAllInfoItem> {
    private String number;
    private INumCallback callback;
    private Context context;
    private LocalDataEntry localData;
    /**
     * Null until parseResponse has decided.
     */
    private INumCallback.StatusCode status;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCallback(INumCallback callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLocalData(LocalDataEntry localData) {
        this.localData = localData;
    }

    @Override
    public NumAllInfoItem parseResponse(ResponseContent response, boolean isFromThread) throws IOException {
        // This read sits outside the try, so an IOException here goes to the caller, not to
        // onError. The raw encrypted body is kept so that keep stores it exactly as received.
        String body = response.string();
        try {
            JSONObject reply = readReply(body);
            // A missing code reads as -1: {"code":3} and {"code":0} without "data" both give a
            // not-found item, not an error.
            if (reply.optInt("code", -1) != 0 || !reply.has("data")) {
                status = INumCallback.StatusCode.NOT_FOUND;
                return notFound(number);
            }
            status = INumCallback.StatusCode.NORMAL;
            return keep(context, number, body, reply, localData);
        } catch (IOException | JSONException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return null;
        }
    }

    static JSONObject readReply(String body) throws IOException, JSONException {
        // Both a null body and a failed decryption (null) become the same IOException.
        String json = body == null ? null : CryptoUtil.decryptWithContactKey(body);
        if (json == null) {
            throw new IOException("The reply can't be read");
        }
        return new JSONObject(json);
    }

    /** An item that is not valid: the server knows nothing of the number. */
    static NumAllInfoItem notFound(String number) {
        NumAllInfoItem item = new NumAllInfoItem();
        item.setNumber(number);
        // The server timestamp of -1 is what marks this item as not valid.
        item.setSrvTimestamp(-1);
        return item;
    }

    /** Builds the item of a found number, stores the reply and merges the local data. */
    static NumAllInfoItem keep(Context context, String number, String encrypted, JSONObject reply,
                               LocalDataEntry localData) throws JSONException {
        // getString yields the data object's JSON text for fromJson.
        NumAllInfoItem item = NumAllInfoItem.fromJson(reply.getString("data"));
        // The whole reply, including its code, is kept as the item's json.
        item.setJson(reply.toString());
        // A server item without a number takes the number that was asked for.
        if (item.getNumber() == null) {
            item.setNumber(number);
        }
        // Seconds since the epoch, truncated to int; the same value goes on the item and into the
        // store, so the two match.
        int now = (int) (System.currentTimeMillis() / 1000);
        item.setLocalReceivedTime(now);
        // The store key is the number as given in Indian mode; otherwise it is formatted by
        // PhoneUtil.
        String key = YellowPageEngine.isIndian() ? number : PhoneUtil.getFormatNumber(number);
        LocalNumSource.saveReply(context, key, encrypted, item.getSrvTimestamp(), now);
        // The user's name and marks are copied only onto the returned item, after the server reply
        // has been stored, so the stored copy holds only the server's data.
        if (localData != null) {
            item.setCorrectedName(localData.getCorrectedName());
            item.setLocalMarkerData(localData.getLocalMarkerData());
            item.setUssdMarkerData(localData.getUssdMarkData());
        }
        return item;
    }

    @Override
    public void onSuccess(int statusCode, NumAllInfoItem item) {
        // A null item means the error was already reported, so nothing is sent.
        if (item != null && callback != null) {
            callback.onNumInfo(status, item);
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable throwable) {
        // Transport failures go straight to onError.
        if (callback != null) {
            callback.onError(throwable);
        }
    }
}
