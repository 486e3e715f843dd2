/*
 * Holds one crash record as string fields and turns it into a JSONObject for upload. fromDevice
 * fills the fields that come from android.os.Build and the clock. Callers then chain the other
 * setters, each of which returns the same instance. toJson writes every field under a snake_case
 * key, plus a constant status of "0". The ts field has a void setter, so it cannot sit in a setter
 * chain and must be set separately.
 */
package com.calrorix;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReport {
    private String imei;
    private String uuid;
    private String startTime;
    private String crashTime;
    private String processName;
    private String processId;
    private String swVersion;
    private String sdkVersion;
    private String crashReason;
    private String phoneModel;
    private String product;
    private String display;
    private String crashLog;
    private String ts;

    public String getImei() {
        return imei;
    }

    public CrashReport setImei(String imei) {
        this.imei = imei;
        return this;
    }

    /**
     * No method in this class assigns uuid; while it stays null, toJson leaves the uuid key out.
     */
    public String getUuid() {
        return uuid;
    }

    public String getStartTime() {
        return startTime;
    }

    public CrashReport setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getCrashTime() {
        return crashTime;
    }

    public CrashReport setCrashTime(String crashTime) {
        this.crashTime = crashTime;
        return this;
    }

    public String getProcessName() {
        return processName;
    }

    public CrashReport setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public String getProcessId() {
        return processId;
    }

    public CrashReport setProcessId(String processId) {
        this.processId = processId;
        return this;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public CrashReport setSwVersion(String swVersion) {
        this.swVersion = swVersion;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public CrashReport setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getCrashReason() {
        return crashReason;
    }

    public CrashReport setCrashReason(String crashReason) {
        this.crashReason = crashReason;
        return this;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public CrashReport setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
        return this;
    }

    public String getProduct() {
        return product;
    }

    public CrashReport setProduct(String product) {
        this.product = product;
        return this;
    }

    public String getDisplay() {
        return display;
    }

    public CrashReport setDisplay(String display) {
        this.display = display;
        return this;
    }

    public String getCrashLog() {
        return crashLog;
    }

    public CrashReport setCrashLog(String crashLog) {
        this.crashLog = crashLog;
        return this;
    }

    /**
     * swVersion and display both take Build.DISPLAY, and crashTime is the current time as decimal
     * milliseconds since the epoch; the caller adds process, reason, device id and log.
     */
    public static CrashReport fromDevice() {
        CrashReport report = new CrashReport();
        report.setSdkVersion("" + Build.VERSION.SDK_INT)
                .setSwVersion(Build.DISPLAY)
                .setDisplay(Build.DISPLAY)
                .setProduct(Build.PRODUCT)
                .setCrashTime("" + System.currentTimeMillis())
                .setPhoneModel(Build.MODEL);
        return report;
    }

    public JSONObject toJson() {
        // org.json's put with a null value removes the key instead of storing JSON null, so any
        // field never set is absent from the output.
        JSONObject object = new JSONObject();
        try {
            object.put("imei", getImei());
            object.put("uuid", getUuid());
            object.put("start_time", getStartTime());
            object.put("crash_time", getCrashTime());
            object.put("process_name", getProcessName());
            object.put("process_id", getProcessId());
            object.put("sw_version", getSwVersion());
            object.put("sdk_version", getSdkVersion());
            object.put("phone_model", getPhoneModel());
            object.put("product", getProduct());
            object.put("display", getDisplay());
            object.put("crash_reason", getCrashReason());
            object.put("crash_log", getCrashLog());
            object.put("status", "0");

            object.put("ts", getTs());
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the partly filled object is still returned.
            e.printStackTrace();
        }
        return object;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getTs() {
        return ts;
    }
}
