/*
 * Holds the device, app, SIM and location fields sent as a backend request header, and writes them
 * to JSON under the keys p1 to p24. One lazily created instance is shared. getHeaderParam builds
 * it with double-checked locking and, on later calls, refills the device id, cid and MAC from
 * DataBus while they are still missing. The constructor reads the screen size and, only when
 * dealEncrypt is true, the SIM subscriptions. Callers set map type, location and slot index
 * afterwards, and toJson and toString read whatever values are current.
 */
package com.calrorix.android.contacts.common;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calrorix.android.contacts.common.util.Reflect;
import com.calrorix.android.contacts.common.util.SysInfoUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 本类描述了后台请求中header所有字段
 */
public class HeaderParam {

    public static final int DEFAULT_MAP = -1;

    public static final int MAP_BAIDU = 0;

    public static final int MAP_GAODE = 1;

    private static final String TAG = "HeaderParam";

    /**
     * The field is volatile so the double-checked locking in getHeaderParam hands other threads a
     * fully built instance.
     */
    private static volatile HeaderParam instance;

    private String osType = "android";

    /**
     * Field initializers copy DataBus when the object is built. Later DataBus changes reach the
     * instance only through the refills in getHeaderParam, which cover the device id, cid and MAC.
     */
    private String deviceId = DataBus.DID;

    private String appVersion = DataBus.APP_VERSION;

    private int sdkInt = Build.VERSION.SDK_INT;

    private String model = Build.MODEL;

    private String manufacturer = Build.MANUFACTURER;

    private String brand = Build.BRAND;

    private String buildId = Build.ID;

    private String macAddress;

    /**
     * Upper-cased locale country. It is also the starting value of both slot countries and what
     * getCountryBySlotIndex returns for slots other than 0 and 1.
     */
    private String defaultCountry = Locale.getDefault().getCountry().toUpperCase();

    /**
     * These are copied from defaultCountry at construction, so the single-SIM path in
     * readSubscriptions, which changes defaultCountry later, leaves them untouched.
     */
    private String slot0Country = defaultCountry;
    private String slot1Country = defaultCountry;

    private String language = Locale.getDefault().getDisplayLanguage();

    /**
     * A value of -1 is refilled from DataBus.CID on each later getHeaderParam call.
     */
    private int cid = DataBus.CID;

    private float longitude = 0.0f;

    private float latitude = 0.0f;

    private String phoneNumber1;

    private String phoneNumber2;

    private String screenSize;

    private String tedSdkVersion;

    private int mapType;

    private String imsi1;//卡1的IMSI

    private String imsi2;//卡2的IMSI

    private String iccId1;

    private String iccId2;

    /**
     * Defaults to 0, so p18 uses slot0Country until setSlotIndex is called.
     */
    private int slotIndex;

    /**
     * 卡1 IMSI的前5位（MCC + MNC）
     */
    @Deprecated
    private String mccMnc;

    /**
     * Passes dealEncrypt as true, so a first call made through here also reads SIM data.
     */
    public static HeaderParam getHeaderParam(Context context) {
        return getHeaderParam(context, true);
    }

    /**
     * dealEncrypt only matters when the instance is created or a device id must be fetched. The
     * first caller's value decides whether SIM fields are ever read.
     */
    public static HeaderParam getHeaderParam(Context context, boolean dealEncrypt) {
        if (instance == null) {
            synchronized (HeaderParam.class) {
                if (instance == null) {
                    instance = new HeaderParam(context, dealEncrypt);
                }
            }
        } else {
            // A missing or generated id is replaced. DataBus.DID is fetched again only if it is
            // also empty or generated, and is then copied into the instance.
            if (TextUtils.isEmpty(instance.deviceId) || SysInfoUtil.isGenerated(instance.deviceId)) {
                if (TextUtils.isEmpty(DataBus.DID) || SysInfoUtil.isGenerated(DataBus.DID)) {
                    DataBus.DID = SysInfoUtil.getDeviceId(context, dealEncrypt);
                }
                instance.deviceId = DataBus.DID;
            }
            if (instance.cid == -1) {
                instance.cid = DataBus.CID;
            }
            // The constructor never sets the MAC, so it is first filled on the second call to
            // getHeaderParam.
            if (TextUtils.isEmpty(instance.macAddress)) {
                if (TextUtils.isEmpty(DataBus.MAC)) {
                    DataBus.MAC = SysInfoUtil.getMacAddress(context);
                }
                instance.macAddress = DataBus.MAC;
            }
        }
        return instance;
    }

    private HeaderParam(Context context, boolean dealEncrypt) {
        // With a null context only the field initializers apply, so screen size and all SIM fields
        // stay null.
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(deviceId)) {
            if (TextUtils.isEmpty(DataBus.DID)) {
                DataBus.DID = SysInfoUtil.getDeviceId(context, dealEncrypt);
            }
            deviceId = DataBus.DID;
        }

        screenSize = getScreenSize(context);
        // Without dealEncrypt the SIM readers are skipped, leaving phone numbers, IMSIs, ICCIDs
        // and mccMnc null.
        if (!dealEncrypt) {
            return;
        }
        // Any Throwable from the telephony calls, such as a SecurityException when phone
        // permissions are missing, is swallowed so construction still succeeds. Fields set before
        // the failure keep their values.
        try {
            readSubscriptions(context);
        } catch (Throwable e) {

        }
    }

    private void readSubscriptions(Context context) {
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        if (subscriptionManager == null) {
            return;
        }
        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
        // A null list takes the single-SIM path through TelephonyManager. That path sets number,
        // IMSI and defaultCountry for card 1 only, and leaves the slot countries and ICCIDs unset.
        if (subscriptionInfoList == null) {
            phoneNumber1 = telephonyManager.getLine1Number();
            imsi1 = telephonyManager.getSubscriberId();
            String networkCountry = getNetworkCountry(telephonyManager);
            if (!TextUtils.isEmpty(networkCountry)) {
                defaultCountry = networkCountry;
            }
            // Only an IMSI of at least five characters gives mccMnc its first five characters. A
            // shorter or empty IMSI leaves mccMnc as it was.
            if (!TextUtils.isEmpty(imsi1) && imsi1.length() >= 5) {
                mccMnc = imsi1.substring(0, 5);
            }
        } else {
            // Reflection is used to call getNetworkCountryIso and getSubscriberId with a
            // subscription id argument.
            Reflect reflect = Reflect.on(telephonyManager);
            for (SubscriptionInfo info : subscriptionInfoList) {
                String networkCountryIso;
                // Only slots 0 and 1 are recorded and other slot indexes are skipped. mccMnc is
                // taken from the slot 0 IMSI alone.
                switch (info.getSimSlotIndex()) {
                    case 0:
                        networkCountryIso = (String) reflect.call("getNetworkCountryIso", info.getSubscriptionId()).get();
                        if (!TextUtils.isEmpty(networkCountryIso)) {
                            slot0Country = networkCountryIso.toUpperCase();
                        }
                        phoneNumber1 = info.getNumber();
                        imsi1 = (String) reflect.call("getSubscriberId", info.getSubscriptionId()).get();
                        iccId1 = info.getIccId();
                        if (!TextUtils.isEmpty(imsi1) && imsi1.length() >= 5) {
                            mccMnc = imsi1.substring(0, 5);
                        }
                        break;
                    case 1: {
                        networkCountryIso = (String) reflect.call("getNetworkCountryIso", info.getSubscriptionId()).get();
                        if (!TextUtils.isEmpty(networkCountryIso)) {
                            slot1Country = networkCountryIso.toUpperCase();
                        }
                        phoneNumber2 = info.getNumber();
                        imsi2 = (String) reflect.call("getSubscriberId", info.getSubscriptionId()).get();
                        iccId2 = info.getIccId();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 联网国家;联网返回国家或设置地国家
     */
    private String getNetworkCountry(TelephonyManager telephonyManager) {
        String country = null;
        try {
            String networkCountryIso = telephonyManager.getNetworkCountryIso();
            // Only a two-letter code is accepted. Anything else, including null or empty, falls
            // back to the locale country upper-cased, and any exception returns null.
            if (networkCountryIso != null && networkCountryIso.length() == 2) {
                country = networkCountryIso.toUpperCase();
            } else {
                //设置地国家
                String locale = Locale.getDefault().getCountry();
                if (locale != null) {
                    country = locale.toUpperCase();
                }
            }
        } catch (Exception ignored) {
        }
        return country;
    }

    /**
     * Any index other than 0 and 1, such as -1, returns defaultCountry.
     */
    public String getCountryBySlotIndex(int slotIndex) {
        switch (slotIndex) {
            case 0:
                return slot0Country;
            case 1:
                return slot1Country;
            default:
                return defaultCountry;
        }
    }

    /**
     * Values are written under fixed keys p1 to p24. With org.json, putting a null value drops the
     * key, so SIM fields that were never read do not appear at all.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("p1", osType);
            obj.put("p2", deviceId);
            obj.put("p3", appVersion);
            obj.put("p4", sdkInt);
            obj.put("p5", model);
            obj.put("p6", manufacturer);
            obj.put("p7", phoneNumber1);
            obj.put("p8", cid);
            // p9 holds longitude then latitude as strings, for example ["0.0","0.0"] before the
            // setters run.
            JSONArray location = new JSONArray();
            location.put(Float.toString(longitude));
            location.put(Float.toString(latitude));
            obj.put("p9", location);
            obj.put("p10", mapType);
            obj.put("p11", screenSize);
            obj.put("p12", mccMnc);
            obj.put("p13", phoneNumber2);
            obj.put("p14", imsi1);
            obj.put("p15", imsi2);
            obj.put("p16", DataBus.USER_CITY_CODE);
            obj.put("p17", getTedSdkVersion());
            obj.put("p18", getCountryBySlotIndex(slotIndex));
            obj.put("p19", language);
            obj.put("p20", brand);
            obj.put("p21", buildId);
            obj.put("p22", macAddress);
            obj.put("p23", iccId1);
            obj.put("p24", iccId2);
        } catch (JSONException ignored) {

        }
        return obj;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setTedSdkVersion(String tedSdkVersion) {
        this.tedSdkVersion = tedSdkVersion;
    }

    /**
     * The version is filled lazily from getTedSdk while it is empty, so p17 in toJson is set even
     * if setTedSdkVersion was never called. toString reads the field directly and may show null.
     */
    public String getTedSdkVersion() {
        if (TextUtils.isEmpty(tedSdkVersion)) {
            tedSdkVersion = getTedSdk();
        }
        return tedSdkVersion;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    /**
     * Returns height then width in pixels for the current display metrics, for example "2400x1080"
     * on a portrait screen 1080 pixels wide.
     */
    private static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new StringBuilder(String.valueOf(metrics.heightPixels))
                .append("x")
                .append(metrics.widthPixels)
                .toString();
    }

    @Override
    public String toString() {
        // Here p9 is written as latitude:longitude, the reverse of the JSON array order, and p23
        // and p24 are not included.
        return new StringBuilder().append("p1=").append(osType)
                .append("|p2=").append(deviceId)
                .append("|p3=").append(appVersion)
                .append("|p4=").append(sdkInt)
                .append("|p5=").append(model)
                .append("|p6=").append(manufacturer)
                .append("|p7=").append(phoneNumber1)
                .append("|p8=").append(cid)
                .append("|p9=").append(latitude).append(":").append(longitude)
                .append("|p10=").append(mapType)
                .append("|p11=").append(screenSize)
                .append("|p12=").append(mccMnc)
                .append("|p13=").append(phoneNumber2)
                .append("|p14=").append(imsi1)
                .append("|p15=").append(imsi2)
                .append("|p16=").append(DataBus.USER_CITY_CODE)
                .append("|p17=").append(tedSdkVersion)
                .append("|p18=").append(getCountryBySlotIndex(slotIndex))
                .append("|p19=").append(language)
                .append("|p20=").append(brand)
                .append("|p21=").append(buildId)
                .append("|p22=").append(macAddress)
                .toString();
    }

    public String getImsi1() {
        return imsi1;
    }

    public String getImsi2() {
        return imsi2;
    }

    /**
     * Looks up the version by class name through reflection, so this class holds no compile-time
     * reference to that class. The cast expects getVersion to return a String.
     */
    public static String getTedSdk () {
        return (String) Reflect.on("com.calrorix.sdk.TedSdk").call("getVersion").get();
    }
}
