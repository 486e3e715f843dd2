/*
 * Builds a request URL for a URL-filter service from the address to check, the app's channel id
 * and a device id. The service address comes from the "filter"/"url" config entry or a fixed
 * default. It is kept in a static field that the constructor sets.
 */
package com.calrorix;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.android.contacts.common.util.AppUtil;
import com.calrorix.android.contacts.common.util.SysInfoUtil;

import java.net.URLEncoder;

/**
 * 过滤URL
 */

public class UrlFilter {

    private static UrlFilter instance;

    private static String filterUrl;

    /**
     * The constructor is public, and every call rewrites the static filterUrl, also for the
     * instance returned by getInstance.
     */
    public UrlFilter() {
        String config = "";
        if(ComManager.appContext != null) {
            AppConfig appConfig = new AppConfig(ComManager.appContext);
            config = appConfig.get("filter", "url");
        }
        if(TextUtils.isEmpty(config)) {
            filterUrl = "http://url-filter.vendor.example/json/filter.do";
        }else {
            filterUrl = config;
        }
    }

    public static synchronized UrlFilter getInstance() {
        if(instance == null) {
            instance = new UrlFilter();
        }
        return instance;
    }

    public String buildFilterUrl(String originUrl) {
        if(TextUtils.isEmpty(originUrl)) return null;
        // 渠道
        String channelId = String.valueOf(AppUtil.getChannelId(ComManager.appContext));
        // 设备唯一标识，固定为IMEI
        String id = AesUtil.encrypt(SysInfoUtil.getIMEI(ComManager.appContext), DesUtil.md5Hex(DataBus.FILE_MASK));
        String url = URLEncoder.encode(originUrl);

        // The channel id is sent under the parameter name manufacturer.
        return filterUrl + "?url=" + url + "&manufacturer=" + channelId + "&id=" + id;
    }
}
