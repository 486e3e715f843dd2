/*
 * Holds the SDK's network settings as mutable statics: base URL prefixes, endpoint action names,
 * and full endpoint URLs built by joining a prefix and an action. The full URLs are computed once,
 * at class load, from the prefixes' initial values. Code that reassigns a prefix must then call
 * updateUrl to rebuild them, or the old URLs stay in use. getIndianUrl and getIndianSmsUrl instead
 * build their URLs on each call from URL_INDIAN_NUM.
 */
package com.calrorix.sdk.yellow.util;

import android.text.TextUtils;

import com.calrorix.sdk.yellow.YellowPageEngine;

/**
 * 网络相关参数
 */
public class NetEnv {

    /**
     * 是否使用debug模式
     */
    public static boolean DEBUG = YellowPageEngine.DEBUG;

    /**
     * Starts empty, and updateUrl never touches it.
     */
    public static String SEARCH_URL = "";

    /**
     * 短信夹短信查询最大记录数
     */
    public static final int MAX_NUMS_PER_REQ = 20;

    public static String URL_PREFIX = "http://api.service.example/v5/";

    public static String MARK_URL_PREFIX = "http://mark.service.example/v3/";

    public static String SPAM_URL_PREFIX = "http://110-c.api.service.example/v4/";

    public static String USSD_MARK_URL_PREFIX = "http://110-c.api.service.example/v4/";

    public static String TASK_URL_PREFIX = "http://u2.service.example/";

    /**
     * Only updateUrl assigns this and URL_SMS_MENU_GLOBAL, so both are null until it has run at
     * least once.
     */
    public static String URL_SMS_NUM_GLOBAL;

    public static String URL_SMS_MENU_GLOBAL;

    public static final String URL_NUM_ACTION = "phone";
    /**
     * Static initializers run in textual order, so this concatenation sees URL_PREFIX's initial
     * value, giving that prefix followed by "phone".
     */
    public static String URL_NUM = URL_PREFIX + URL_NUM_ACTION;

    public static final String URL_NUMS_ACTION = "phones";
    public static String URL_NUMS = URL_PREFIX + URL_NUMS_ACTION;

    /**
     * im接口
     */
    public static final String POST_IM_MENU_ACTION = "im_menu";
    public static String URL_IM_MENU = URL_PREFIX + POST_IM_MENU_ACTION;

    public static final String URL_CLICK_ACTION = "click.action";
    public static String URL_CLICK = URL_PREFIX + URL_CLICK_ACTION;

    public static final String POST_MENU_ACTION = "menu";
    public static String URL_MENU = URL_PREFIX + POST_MENU_ACTION;

    /**
     * 短信夹上传接口
     */
    public static final String POST_SMS_ACTION = "upsms";
    public static String POST_SMS = URL_PREFIX + POST_SMS_ACTION;

    /**
     * 号码标记接口
     */
    public static final String POST_MARK_ACTION = "mark_number";
    /**
     * Built from MARK_URL_PREFIX rather than URL_PREFIX, so the mark and name-correction endpoints
     * can point to a different host.
     */
    public static String POST_MARK_NUMBER = MARK_URL_PREFIX
            + POST_MARK_ACTION;

    /**
     * 号码名称纠正接口
     */
    public static final String POST_CORRECT_ACTION = "correct_firm_info";
    public static String POST_CORRECT_NAME = MARK_URL_PREFIX
            + POST_CORRECT_ACTION;

    /**
     * 拦截黑名单上传的接口
     */
    public static final String POST_SPAM_ACTION = "upload_spam";
    public static String POST_SPAM_BOX = URL_PREFIX + POST_SPAM_ACTION;

    /**
     * 运营商USSD号接口
     */
    public static final String POST_SIM_ACTION = "sim.do";
    public static String POST_SIM = URL_PREFIX + POST_SIM_ACTION;

    /**
     * ussd接口
     */
    public static final String POST_USSD_MARK_ACTION = "ussd";
    public static String POST_USSD_MARK_NUMBER = USSD_MARK_URL_PREFIX
            + POST_USSD_MARK_ACTION;

    public static final String POST_SPAM_URL_ACTION = "spamurl";
    public static String POST_SPAM_URL = SPAM_URL_PREFIX
            + POST_SPAM_URL_ACTION;

    public static final String SMS_NUMBER_GLOBAL = "smsNumberGlobal";

    public static String URL_INDIAN_NUM;

    public static String getIndianUrl() {
        // The + binds tighter than ?:, so an empty or null URL_INDIAN_NUM falls back to URL_NUM,
        // and otherwise "phone" is appended to URL_INDIAN_NUM.
        return TextUtils.isEmpty(URL_INDIAN_NUM) ? URL_NUM : URL_INDIAN_NUM
                + URL_NUM_ACTION;
    }

    // 印度短信接口
    public static String getIndianSmsUrl() {
        // Appends the SMS action straight to URL_INDIAN_NUM, with none of getIndianUrl's empty
        // check.
        return URL_INDIAN_NUM + SMS_NUMBER_GLOBAL;
    }

    /**
     * The noted 600 minutes holds only when the value is read as seconds (36000 / 60 = 600).
     */
    public static int MAX_CACHE_TIME = 36000; // 600minutes

    /**
     * 用一串key覆盖所有的加解密数据
     */
    public static boolean ENABLE_SAME_ENCRYPT_KEY = false;

    public static final String CACHE_CONFIG = "cache.dat";

    public static final String J_KEY_HEADER = "header";
    public static final String J_KEY_DATA = "data";
    public static final String J_KEY_CODE = "code";

    // 海外号码相关url
    public static String URL_SMS_GLOBAL_PREFIX = "http://a.api.test.service.example:8081/v5/";

    /**
     * Rebuilds every derived URL from the current prefix values, so call it after reassigning any
     * prefix. Only the prefixes are read, so direct edits to a derived URL are overwritten on the
     * next call.
     */
    public static void updateUrl() {
        URL_NUM = URL_PREFIX + URL_NUM_ACTION;
        URL_NUMS = URL_PREFIX + URL_NUMS_ACTION;
        URL_IM_MENU = URL_PREFIX + POST_IM_MENU_ACTION;
        URL_CLICK = URL_PREFIX + URL_CLICK_ACTION;
        POST_SMS = URL_PREFIX + POST_SMS_ACTION;
        URL_MENU = URL_PREFIX + POST_MENU_ACTION;
        POST_MARK_NUMBER = MARK_URL_PREFIX
                + POST_MARK_ACTION;
        POST_CORRECT_NAME = MARK_URL_PREFIX
                + POST_CORRECT_ACTION;
        POST_SPAM_BOX = URL_PREFIX + POST_SPAM_ACTION;
        POST_SIM = URL_PREFIX + POST_SIM_ACTION;
        POST_USSD_MARK_NUMBER = USSD_MARK_URL_PREFIX
                + POST_USSD_MARK_ACTION;
        POST_SPAM_URL = SPAM_URL_PREFIX + POST_SPAM_URL_ACTION;
        // Uses literal action names; the first equals the value of SMS_NUMBER_GLOBAL.
        URL_SMS_NUM_GLOBAL = URL_SMS_GLOBAL_PREFIX + "smsNumberGlobal";
        URL_SMS_MENU_GLOBAL = URL_SMS_GLOBAL_PREFIX + "smsMenuGlobal";

    }
}
