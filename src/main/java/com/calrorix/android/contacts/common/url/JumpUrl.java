/*
 * Adds location, device and channel query parameters to URLs through one shared, lazily created
 * instance. initialize must run first. It stores the Context and picks the location source, which
 * is the given callback, or else a LocationInfoProvider when one was requested. buildUrl loads
 * locationInfo once per call, and the chained appendParam calls then read it through resolveParam.
 * URLs on the two known hosts get the full rep_/tdbear_ set, and all other URLs get only lat and
 * lng. getJumpUrl is the public entry; before initialization it falls back to withDefaultLocation.
 */
package com.calrorix.android.contacts.common.url;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.url.ILocationParamCallback.IBaiDuLocationParamCallback;
import com.calrorix.android.contacts.common.url.ILocationParamCallback.IGaoDeLocationParamCallback;
import com.calrorix.android.contacts.common.url.ILocationParamCallback.ILocationParamBaseCallback;
import com.calrorix.android.contacts.common.util.AppUtil;
import com.calrorix.android.contacts.common.util.SysInfoUtil;
import com.calrorix.LocationInfoProvider;
import com.calrorix.UrlBuilder;
import com.calrorix.UrlFilter;

import java.util.Locale;

public class JumpUrl {

    private static final String TAG = "JumpUrl";

    public static final String HOST_TEDDYMOBILE_CN = "longlink.example";
    public static final String HOST_J_TDBEAR_CN = "j.shortlink.example";

    public static final String COMMON_LAT = "lat";
    public static final String COMMON_LNG = "lng";

    public static final String REP_LAT_BD = "rep_lat_bd";
    public static final String REP_LAT_GD = "rep_lat_gd";
    public static final String REP_LNG_BD = "rep_lng_bd";
    public static final String REP_LNG_GD = "rep_lng_gd";
    public static final String REP_CITYHZ = "rep_cityhz";
    public static final String REP_CITYPY = "rep_citypy";
    public static final String REP_PHONE = "rep_phone";
    public static final String REP_DEV_ID = "rep_dev_id";
    public static final String REP_TIMESTAMP = "rep_timestamp";

    public static final String TD_BEAR_CH = "tdbear_ch";
    public static final String TD_BEAR_ID = "tdbear_id";

    private Context context;
    private LocationInfo locationInfo;
    private ILocationParamBaseCallback primaryCallback;
    private ILocationParamBaseCallback callback;

    private boolean usingBaiDuCallback = false;

    private static JumpUrl instance = null;
    private boolean initialized = false;

    private JumpUrl() {
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized JumpUrl getInstance() {
        if (instance == null) {
            instance = new JumpUrl();
        }
        return instance;
    }

    public void initialize(Context context, ILocationParamBaseCallback callback) {

        initialize(context, callback, false);
    }


    /**
     * Throws when context is null, or when a non-null callback implements neither sub-interface.
     * With useLocationInfoProvider false, an earlier primaryCallback is kept rather than cleared.
     * With a null callback, this.callback becomes primaryCallback, so it is null when no provider
     * exists either.
     */
    public void initialize(Context context, ILocationParamBaseCallback callback, boolean useLocationInfoProvider) {
        if (context == null) {
            throw new IllegalArgumentException("Null Context input or call .");
        }

        if (callback != null) {
            if (!(callback instanceof IBaiDuLocationParamCallback) && !(callback instanceof IGaoDeLocationParamCallback)) {
                throw new IllegalArgumentException("Wrong Implement, please Implement from "
                        + "ILocationParamCallback.IBaiDuLocationParamCallback or "
                        + "ILocationParamCallback.IGaoDeLocationParamCallback");
            }
        }

        this.context = context;

        if (useLocationInfoProvider) {
            this.primaryCallback = new LocationInfoProvider(context);
        }

        if (callback != null) {
            this.callback = callback;
            if (callback instanceof IBaiDuLocationParamCallback) {
                usingBaiDuCallback = true;
            } else {
                usingBaiDuCallback = false;
            }
        } else {
            this.callback = primaryCallback;
            // use gaoDe as default
            usingBaiDuCallback = false;
        }

        initialized = true;
    }

    private String buildUrl(final String src) {
        ensureInitialized();
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        // The field is overwritten on every build, so resolveParam always sees this call's data.
        // When both sources give null, resolveParam returns null for every name, including phone,
        // device id and timestamp, and no parameter is appended.
        locationInfo = this.callback == null ? null : this.callback.getLocationInfo();

        if (locationInfo == null && primaryCallback != null) {
            locationInfo = primaryCallback.getLocationInfo();
        }

        StringBuilder finalUrl = new StringBuilder(src.trim());
        if (finalUrl.indexOf("?") == -1) {
            finalUrl.append("?");
        } else {
            finalUrl.append("&");
        }

        // The order here is the order in which new parameters appear in the result. Parameters
        // already in the URL are replaced where they stand.
        if (isTeddyURL(src)) {
            appendParam(finalUrl, REP_LNG_GD)
                    .appendParam(finalUrl, REP_LAT_GD)
                    .appendParam(finalUrl, REP_LNG_BD)
                    .appendParam(finalUrl, REP_LAT_BD)
                    .appendParam(finalUrl, REP_CITYHZ)
                    .appendParam(finalUrl, REP_CITYPY)
                    .appendParam(finalUrl, REP_TIMESTAMP)
                    .appendParam(finalUrl, REP_PHONE)
                    .appendParam(finalUrl, REP_DEV_ID)
                    .appendParam(finalUrl, TD_BEAR_ID)
                    .appendParam(finalUrl, TD_BEAR_CH);
        } else {
            // For other hosts, lat and lng resolve to the mBaiDu fields in resolveParam.
            appendParam(finalUrl, COMMON_LAT)
                    .appendParam(finalUrl, COMMON_LNG);
        }

        String urlReport = finalUrl.toString().trim();

        if (urlReport.endsWith("&")) {
            urlReport = urlReport.substring(0, urlReport.length() - 1);
        }
        return urlReport;
    }

    private boolean ensureInitialized() {
        if (!initialized) {
            throw new IllegalArgumentException("JumpUrl need initialize before use! " +
                    "Please call initialize first!");
        }
        return true;
    }

    /**
     * Matches names regardless of case and returns null for any unknown name, which appendParam
     * treats as nothing to add. lat/lng share their values with rep_lat_bd/rep_lng_bd.
     */
    private String resolveParam(final String param) {
        if (TextUtils.isEmpty(param) || locationInfo == null) {
            return null;
        } else if (param.equalsIgnoreCase(REP_LNG_GD)) {
            return locationInfo.mGaoDeLongitude;
        } else if (param.equalsIgnoreCase(REP_LAT_GD)) {
            return locationInfo.mGaoDeLatitude;
        } else if (param.equalsIgnoreCase(REP_LNG_BD) || param.equalsIgnoreCase(COMMON_LNG)) {
            return locationInfo.mBaiDuLongitude;
        } else if (param.equalsIgnoreCase(REP_LAT_BD) || param.equalsIgnoreCase(COMMON_LAT)) {
            return locationInfo.mBaiDuLatitude;
        } else if (param.equalsIgnoreCase(REP_CITYHZ)) {
            return locationInfo.mCityName;
        } else if (param.equalsIgnoreCase(REP_CITYPY)) {
            return locationInfo.mCityPinYin;
        } else if (param.equalsIgnoreCase(REP_PHONE)) {
            return SysInfoUtil.getPhoneNumber(context);
        } else if (param.equalsIgnoreCase(REP_DEV_ID)) {
            return SysInfoUtil.getDeviceId(context);
        } else if (param.equalsIgnoreCase(REP_TIMESTAMP)) {
            return String.valueOf(System.currentTimeMillis());
        } else if (param.equalsIgnoreCase(TD_BEAR_ID)){
            return DataBus.DID;
        } else if (param.equalsIgnoreCase(TD_BEAR_CH)) {
            int cid = DataBus.CID;
            // A CID of -1 means unset, and AppUtil supplies the channel id instead.
            if (cid == -1) {
                cid = AppUtil.getChannelId(context);
            }
            return String.valueOf(cid);
        }
        return null;
    }

    /**
     * Returns this so that buildUrl can chain the calls. The name written out is lowercased, while
     * the search for an existing occurrence uses the name as passed.
     */
    private JumpUrl appendParam(StringBuilder finalUrl, String param) {

        String value = resolveParam(param);
        // Empty values are skipped and leave any existing occurrence untouched. The match is a
        // case-sensitive search for the parameter's name after "?" or "&", so a host or path
        // holding the same letters is not taken for it.
        if (!TextUtils.isEmpty(value)) {
            int index = finalUrl.indexOf("?" + param + "=");
            if (index == -1) {
                index = finalUrl.indexOf("&" + param + "=");
            }
            if (index == -1) {
                finalUrl.append(param.toLowerCase());
                finalUrl.append("=");
                finalUrl.append(value);
                finalUrl.append("&");
            } else {
                int start = index + 1;
                int end = finalUrl.indexOf("&", start);
                if (end == -1) {
                    end = finalUrl.length();
                }

                // Replaces from the parameter through the "&" after it: "?rep_phone=1&x=2"
                // becomes "?rep_phone=NEW&x=2". With no "&" after it, end+1 exceeds the length and
                // StringBuilder.replace clamps it, so the rest of the URL is replaced.
                finalUrl.replace(start, end + 1, param.toLowerCase() + "=" + value + "&");
            }
        }

        return this;
    }

    /**
     * A null or empty src is returned unchanged. Otherwise src is trimmed, and an uninitialized
     * instance yields the fallback URL instead of an exception.
     */
    public String getJumpUrl(String src) {
        if (!TextUtils.isEmpty(src)) {
            src = src.trim();
        } else {
            return src;
        }

        try {
            ensureInitialized();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return withDefaultLocation(src, "0.0F", "0.0F");
        }
        return buildUrl(src);

    }

    public boolean isInitial() {
        return initialized;
    }

    /**
     * True when the host equals either known host or is a subdomain of one.
     */
    public static boolean isTeddyURL(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }

        boolean isTeddyURL = hasHost(src, HOST_TEDDYMOBILE_CN);

        return hasHost(src, HOST_J_TDBEAR_CN) ? true : isTeddyURL;
    }

    private static boolean hasHost(String src, String host) {
        String url = src.trim();
        if (url.indexOf("://") == -1) {
            url = "http://" + url;
        }
        String urlHost = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(urlHost)) {
            return false;
        }
        urlHost = urlHost.toLowerCase(Locale.US);
        return urlHost.equals(host) || urlHost.endsWith("." + host);
    }

    public static boolean isTeddyJumpURL(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }

        return hasHost(src, HOST_J_TDBEAR_CN);
    }

    public static boolean isTeddyLongURL(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }

        return hasHost(src, HOST_TEDDYMOBILE_CN);
    }

    /**
     * Applies only to known hosts; any other src is returned unchanged. If lat or lng is missing,
     * or UrlBuilder reports no value for it, both are overwritten. tdbear_id and tdbear_ch are
     * always set, and CID is used as is, with no channel-id fallback. Any exception leaves the
     * result as the untouched src.
     */
    private String withDefaultLocation(String src, String lat, String lng) {
        String finalUrl = src;
        if (isTeddyURL(src)) {
            try {
                UrlBuilder urlBuilder = new UrlBuilder(src);
                if (!urlBuilder.hasParam(COMMON_LAT) || !urlBuilder.hasParam(COMMON_LNG)
                        || !urlBuilder.hasValue(COMMON_LAT) || !urlBuilder.hasValue(COMMON_LNG)) {
                    urlBuilder.setParam(COMMON_LAT, lat);
                    urlBuilder.setParam(COMMON_LNG, lng);
                }

                urlBuilder.setParam(TD_BEAR_ID, DataBus.DID);
                urlBuilder.setParam(TD_BEAR_CH, String.valueOf(DataBus.CID));
                finalUrl = urlBuilder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return finalUrl;

    }

    /**
     * Ignored before initialize. Disabling clears only primaryCallback. If initialize had set
     * this.callback to that same provider, this.callback still holds it.
     */
    public void onCtaSwitchChanged(Context context, boolean isEnabled) {
        if (!initialized) {
            return;
        }
        if (isEnabled) {
            if (primaryCallback == null) {
                primaryCallback = new LocationInfoProvider(context);
            }
        } else {
            primaryCallback = null;
        }
    }


    // ------------------------------------------------------------------------------------------//
    // ------------------------------- Outer Interface ------------------------------------------//
    // ------------------------------------------------------------------------------------------//


    public static String makeTedUrl(String src) {
        // Known-host URLs pass through unchanged, and all other URLs are rewritten by UrlFilter.
        return isTeddyURL(src) ? src : UrlFilter.getInstance().buildFilterUrl(src);
    }
}
