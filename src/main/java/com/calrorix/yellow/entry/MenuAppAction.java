/*
 * Parses an app description from JSON text into fields that other code reads through getters.
 * fromJSON is the only code shown that fills them. Each known key overwrites its default, missing
 * keys keep the defaults, and any JSON type error discards the whole result.
 */
package com.calrorix.yellow.entry;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAppAction {
    private static final String APP_ICON = "icon";
    private static final String APP_ID = "id";
    private static final String APP_STAR = "star";
    private static final String APP_APK = "apk";
    private static final String APP_SIZE = "size";
    private static final String APP_INTRO = "intro";
    private static final String APP_DESCRIBE = "describe";
    private static final String APP_FEE = "fee";
    private static final String APP_PIC = "PIC";

    /**
     * These are the values of appFee. fromJSON copies "fee" without checking it, so other integers
     * can appear.
     */
    public static final int FEE_FREE = 0;
    public static final int FEE_COST = 1;

    private String appIcon = "";
    private String appId = "";
    private int appStar = 0; // 星星
    private String appApk = "";
    private String appSize = "";
    private String appIntro = ""; // 应用介绍
    private String appDescribe = ""; // 应用描述
    private int appFee = FEE_FREE; // 是否收费
    private String[] appPIC;

    /**
     * Returns null for null or empty text and for any JSONException, for example malformed text, a
     * non-numeric "star" or "fee", or a "PIC" value that is not an array. Keys are case-sensitive,
     * so pictures are read only from "PIC".
     */
    public static MenuAppAction fromJSON(String data) {
        if (TextUtils.isEmpty(data))
            return null;

        MenuAppAction model = new MenuAppAction();
        try {
            JSONObject dataObj = new JSONObject(data);
            if (dataObj.has(APP_ICON))
                model.appIcon = dataObj.getString(APP_ICON);
            if (dataObj.has(APP_ID))
                model.appId = dataObj.getString(APP_ID);
            if (dataObj.has(APP_STAR))
                model.appStar = dataObj.getInt(APP_STAR);
            if (dataObj.has(APP_APK))
                model.appApk = dataObj.getString(APP_APK);
            if (dataObj.has(APP_SIZE))
                model.appSize = dataObj.getString(APP_SIZE);
            if (dataObj.has(APP_INTRO))
                model.appIntro = dataObj.getString(APP_INTRO);
            if (dataObj.has(APP_DESCRIBE))
                model.appDescribe = dataObj.getString(APP_DESCRIBE);
            if (dataObj.has(APP_FEE))
                model.appFee = dataObj.getInt(APP_FEE);
            // appPIC stays null when "PIC" is absent or is an empty array, so callers of getAppPIC
            // must handle null.
            if (dataObj.has(APP_PIC)) {
                JSONArray pics = dataObj.getJSONArray(APP_PIC);
                if (pics != null && pics.length() > 0) {
                    model.appPIC = new String[pics.length()];
                    for (int idx = 0; idx < pics.length(); idx++)
                        model.appPIC[idx] = pics.getString(idx);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return model;
    }

    /**
     * @return the appIcon
     */
    public String getAppIcon() {
        return appIcon;
    }

    /**
     * @return the appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @return the appStar
     */
    public int getAppStar() {
        return appStar;
    }

    /**
     * @return the appApk
     */
    public String getAppApk() {
        return appApk;
    }

    /**
     * @return the appSize
     */
    public String getAppSize() {
        return appSize;
    }

    /**
     * @return the appIntro
     */
    public String getAppIntro() {
        return appIntro;
    }

    /**
     * @return the appDescribe
     */
    public String getAppDescribe() {
        return appDescribe;
    }

    /**
     * @return the appFee
     */
    public int getAppFee() {
        return appFee;
    }

    /**
     * @return the appPIC
     */
    public String[] getAppPIC() {
        // Returns the array itself, so changes made by a caller are seen by every other holder of
        // this object.
        return appPIC;
    }
}
