/*
 * Throttles exception uploads with one JSON record in shared preferences holding the hash of the
 * last allowed exception, a running count and the start time of the current window.
 * canUploadException rejects empty input, a missing app context or disabled network access, then
 * either creates the record or hands off to incrementExceptionCount, which opens a new window
 * after eight hours, refuses a repeat of the last exception and stops admitting new ones once the
 * count would reach ten.
 */
package com.calrorix.sdk.collection;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.SharedPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常信息检测器
 * 1. 缓存异常信息编码
 * 2. 缓存异常次数
 * 3. 缓存起始时间
 * <p>
 * a. 若当前超过8小时，且存在异常信息，恢复缺省状态
 * b. 若超过8小时，且是新异常，重置缺省状态
 *
 */
public enum CollectionController {

    /**
     * The single enum constant makes this a process-wide singleton.
     */
    INSTANCE;
    private static final String TAG = CollectionController.class.getSimpleName();

    /**
     * every time if you want to upload exceptions, you need to call this method to check if it is smart to upload.
     */
    public boolean canUploadException(String exceptionInfo) {
        if(TextUtils.isEmpty(exceptionInfo)
                ||null == ComManager.appContext
                || !DataBus.sIsAllowAccessNet){
            return false;
        }

        boolean result = true;
        String controlJson = SharedPrefUtil.getInstance(ComManager.appContext).getCollectionControlJson();
        if(TextUtils.isEmpty(controlJson)){
            // With no record yet, the first exception is allowed as long as the new record is
            // saved.
            result = resetExceptionRecord(exceptionInfo);
        } else {
            result = incrementExceptionCount(exceptionInfo);
        }

        return result;
    }

    /**
     * 重置异常信息统计，重新缓存当前异常信息
     */
    private boolean resetExceptionRecord(String exceptionInfo) {
        if(TextUtils.isEmpty(exceptionInfo)){
            return false;
        }

        // Exceptions are identified only by String.hashCode, so two different texts with equal
        // hashes count as the same exception.
        int exceptionCode = exceptionInfo.hashCode();

        boolean result = false;
        // Starts a fresh window at the current time with a count of one.
        JSONObject exceptionCache = buildExceptionRecord(1, System.currentTimeMillis(), exceptionCode);
        if(null != exceptionCache){
            String exceptionCacheJsonstr = exceptionCache.toString();
            if(!TextUtils.isEmpty(exceptionCacheJsonstr)) {
                result = SharedPrefUtil.getInstance(ComManager.appContext).setCollectionControlJson(exceptionCacheJsonstr);
            }
        }
        return result;
    }

    /**
     * 判断异常是否收集
     */
    private boolean incrementExceptionCount(String exceptionInfo) {
        if(TextUtils.isEmpty(exceptionInfo)){
            return false;
        }

        int exceptionCode = exceptionInfo.hashCode();

        String controlJson = SharedPrefUtil.getInstance(ComManager.appContext).getCollectionControlJson();
        if(TextUtils.isEmpty(controlJson)){
            return resetExceptionRecord(exceptionInfo);
        }

        try {
            JSONObject exceptionObj = new JSONObject(controlJson);
            long exceptionFirstTime = exceptionObj.getLong("exception_first_time");
            int exceptionCount = exceptionObj.getInt("exception_count");
            int lastExceptionCode = exceptionObj.getInt("exception_code");

            // The window is 8*60*60*1000 = 28,800,000 ms; once it has passed, the record restarts
            // and the exception is allowed.
            if(8*60*60*1000L < (System.currentTimeMillis() - exceptionFirstTime)){
                //超过了最小单元时间，将重置记录。
                return resetExceptionRecord(exceptionInfo);
            }else{
                // Only the most recently allowed exception is compared, so A, B, A inside one
                // window allows all three.
                if(exceptionCode == lastExceptionCode){
                    return false;
                }else{
                    boolean result = false;
                    // Pre-increment: a stored count of 9 becomes 10 and is refused without saving,
                    // so at most nine exceptions pass per window and later ones are refused until
                    // it expires.
                    if(10 > ++exceptionCount){
                        // Keeps the original start time so the eight-hour limit runs from the
                        // window's first exception.
                        JSONObject exceptionCache = buildExceptionRecord(exceptionCount, exceptionFirstTime, exceptionCode);
                        if(null != exceptionCache){
                            String exceptionCacheJsonstr = exceptionCache.toString();
                            if(!TextUtils.isEmpty(exceptionCacheJsonstr)){
                                if(null != ComManager.appContext) {
                                    result = SharedPrefUtil.getInstance(ComManager.appContext).setCollectionControlJson(exceptionCacheJsonstr);
                                }
                            }
                        }
                    }else{
                        result = false;
                    }
                    return result;
                }
            }

        } catch (JSONException e) {
            // A corrupt or incomplete record is replaced by a fresh one, so the current exception
            // is allowed.
            return resetExceptionRecord(exceptionInfo);
        }
    }

    /**
     * Callers treat a null result as a failed save.
     */
    private JSONObject buildExceptionRecord(int exceptionCount, long firstExceptionTime, int exceptionCode) {

        JSONObject record = new JSONObject();
        try {
            record.put("exception_code", exceptionCode);
            record.put("exception_first_time", firstExceptionTime);
            record.put("exception_count", exceptionCount);
        } catch (JSONException e) {
            return null;
        }
        return record;
    }
}
