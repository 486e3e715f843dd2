/*
 * Base for runnable number requests: run only calls execute, which subclasses supply, and the
 * other members are helpers they share. buildRequestJson packs a RequestData, location and a
 * server time into header and data objects and returns the encrypted JSON text;
 * createResponseHandler wires a number, callback and this context into a response handler.
 * extractTags turns message text into a JSON array of bracketed tags unless DictFileChecker
 * reports the dictionary file present. The directory it checks is static, set by every
 * constructor, and read once, at the first check made with a non-empty path.
 */
package com.calrorix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.FileUtil;
import com.calrorix.sdk.utils.HeaderUtils;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.http.NumHttpResponseHandler;
import com.calrorix.sdk.yellow.query.INumCallback;
import com.calrorix.yellow.entry.RequestData;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NumRequestTask implements Runnable {

    private static final String TAG = "NumRequestTask";
    protected static boolean debug = YellowPageEngine.DEBUG;
    protected static final boolean DEBUG = debug;

    protected Context context;

    public NumRequestTask(Context context, String headerDictDir) {
        this.context = context;
        // Written by every task into a static field; the check result is cached after the first
        // isReady call with a non-empty path, so later paths have no effect on it.
        DictFileChecker.dirPath = headerDictDir;
    }

    @Override
    public void run() {
        execute();
    }

    protected abstract void execute();

    static String extractTags(String msg) {
        // Empty text or an existing dictionary file returns the message as it is, not as a JSON
        // array.
        if (DictFileChecker.isReady(msg)) {
            return msg;
        }

        // maybe the short message begin or end with some tags
        String startTag = "";
        String endTag = "";
        msg = msg.trim();
        if (msg.startsWith("[")) {
            int end = msg.indexOf("]");
            if (end > 0) {
                startTag = msg.substring(1, end);
            }
        } else if (msg.startsWith("\u3010")) { // 【
            int end = msg.indexOf("\u3011"); // 】
            if (end > 0) {
                startTag = msg.substring(1, end);
            }
        }
        // The closing tag is taken only when its opening bracket is past index 0, so a message
        // that is one bracketed tag yields just the start tag. Example: "[Bank] code 1234 [Shop]"
        // gives ["Bank","Shop"]; with no brackets the result is [].
        if (msg.endsWith("]")) {
            int begin = msg.lastIndexOf("[");
            if (begin > 0) {
                endTag = msg.substring(begin + 1, msg.length() - 1);
            }
        } else if (msg.endsWith("\u3011")) { // 】
            int begin = msg.lastIndexOf("\u3010"); // 【
            if (begin > 0) {
                endTag = msg.substring(begin + 1, msg.length() - 1);
            }
        }
        JSONArray tagArray = new JSONArray();
        if (startTag.length() > 0) {
            tagArray.put(startTag);
        }
        // A tag that appears at both ends is added once.
        if (endTag.length() > 0 && !endTag.equals(startTag)) {
            tagArray.put(endTag);
        }
        return tagArray.toString();
    }


    String buildRequestJson(RequestData requestData, float longitude, float latitude, int originSrvTime) {
        JSONObject root = new JSONObject();
        try {
            root.put("header", HeaderUtils.makeHeaderJson(context, longitude, latitude, requestData.getSlotIndex()));

            JSONObject bodyNode = new JSONObject();
            bodyNode.put("phone", requestData.getNumber());
            bodyNode.put("dataType", requestData.getDataType());
            bodyNode.put("operationType", requestData.getOperationType());
            bodyNode.put("duration", requestData.getDuration());
            bodyNode.put("contact", requestData.getContactType());
            bodyNode.put("recordtime", requestData.getRecordTime());
            bodyNode.put("city", DataBus.USER_CITY);
            // Data type 1 adds content sign, keys, shop and primary phone fields; every other type
            // sends the ring time instead.
            if (1 == requestData.getDataType()) {
                JSONArray contentArray = toJsonArray(requestData.getSign());
                if (contentArray != null) {
                    bodyNode.put("contentSign", contentArray);
                }
                List<String> nameItems = requestData.getMatchedKeyList();
                if (nameItems != null && nameItems.size() > 0) {
                    bodyNode.put("keys", new JSONArray(nameItems));
                    bodyNode.put("keyflag", 1);
                } else if (requestData.isBodyMatchNameItem()) {
                    bodyNode.put("keyflag", 1);
                }
                if (!TextUtils.isEmpty(requestData.getShopId())) {
                    bodyNode.put("shop_id", requestData.getShopId());
                }
                if (!TextUtils.isEmpty(requestData.getPrimaryPhone())) {
                    bodyNode.put("primaryphone", requestData.getPrimaryPhone());
                }
            } else {
                bodyNode.put("ringtime", requestData.getRingTime());
            }

            // "lasttime" is the server time of the data already held, while "duration" above comes
            // from requestData.
            bodyNode.put("lasttime", originSrvTime);
            root.put("data", bodyNode);
        } catch (JSONException e) {
            // On a JSON error the fields put so far are still encrypted and returned.
            if (debug) {
                Log.e(TAG, "make json error, maybe a value is null", e);
            }
        }
        String data = root.toString();
        if (debug) {
            Log.d(TAG, "request data:" + data);
        }
        return CryptoUtil.encrypt(data);
    }

    NumHttpResponseHandler createResponseHandler(String number, INumCallback callback) {
        NumHttpResponseHandler handler = new NumHttpResponseHandler();
        handler.setNumber(number);
        handler.setCallback(callback);
        handler.setContext(context);
        return handler;
    }

    /**
     * Returns null for empty input; otherwise the text as an array if it parses and re-serialises
     * to exactly the same string, else a one-element array holding the raw text. Example: "[1, 2]"
     * serialises as [1,2], so it becomes ["[1, 2]"].
     */
    static JSONArray toJsonArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(jsonStr);
            if (!TextUtils.equals(array.toString(), jsonStr)) {
                array = null;
            }
        } catch (JSONException e) {
            // ignore it
        }
        if (array == null) {
            JSONArray newArray = new JSONArray();
            try {
                array = newArray.put(0, jsonStr);
            } catch (JSONException e) {
                // ignore it
            }
        }
        return array;
    }

    static class DictFileChecker {

        private static String dirPath;
        private static boolean exists;

        static boolean isReady(String msg) {
            if (!checked && !TextUtils.isEmpty(dirPath)) {
                // Looks for a file named _ in the directory; the result is kept for the life of
                // the process since checked is never reset.
                exists = FileUtil.isFileExist(dirPath + File.separator + "_");
                checked = true;
            }
            return TextUtils.isEmpty(msg) || exists;
        }

    }

    /**
     * Belongs to the checker's one-time test but lives on the outer class; it stays false until a
     * non-empty directory path has been checked.
     */
    private static boolean checked;

}
