/*
 * Stores five caller-id display switches as booleans in a private SharedPreferences file, one key
 * per switch. Every getter and setter reopens the file by name through the given Context, so any
 * Context of the app sees the same values. Any switch that has never been written reads as
 * enabled.
 */
package com.android.dialer.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class CallerIdConfigManager {
    private final String spName = "caller-id-cfg";
    /**
     * Key names are instance fields, so callers need a CallerIdConfigManager object even to read
     * them. Changing a string orphans values already saved under the old key.
     */
    public final String spKeyCallIdEnable = "call-id-enable";
    public final String spKeyMissingCallShowEnable = "missing-call-enable";
    public final String spKeyCompletedCallShowEnable = "completed-call-enable";
    public final String spKeyNoAnswerShowEnable = "no-answer-show-enable";
    public final String spKeyUnknownCallShowEnable = "unknown-call-enable";

    //关闭所有通话类型显示
    public boolean isCallerIdEnable(Context context) {
        // Each switch is read independently, so this one does not change what the other four
        // getters return.
        return getSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyCallIdEnable);
    }

    public void setCallerIdEnable(Context context, boolean enable) {
        setSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyCallIdEnable, enable);
    }
    //漏接电话
    public boolean isMissingCallShowEnable(Context context) {
        return getSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyMissingCallShowEnable);
    }
    public void setMissingCallShowEnable(Context context, boolean enable) {
        setSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyMissingCallShowEnable, enable);
    }
    //完成的通话
    public boolean isCompletedShowEnable(Context context) {
        return getSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyCompletedCallShowEnable);
    }
    /**
     * Writes the same key that isCompletedShowEnable reads, despite the different method name.
     */
    public void setCompleteShowEnable(Context context, boolean enable) {
        setSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyCompletedCallShowEnable, enable);
    }
    //未接电话
    public boolean isNoAnswerShowEnable(Context context) {
        return getSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyNoAnswerShowEnable);
    }
    public void setNoAnswerShowEnable(Context context, boolean enable) {
        setSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyNoAnswerShowEnable, enable);
    }
    //未知陌生电话
    public boolean isUnknownCallShowEnable(Context context) {
        return getSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyUnknownCallShowEnable);
    }
    public void setUnknownCallShowEnable(Context context, boolean enable) {
        setSpBoolean(context.getSharedPreferences(spName, Context.MODE_PRIVATE),spKeyUnknownCallShowEnable, enable);
    }

    // Every switch defaults to enabled
    private boolean getSpBoolean(SharedPreferences sp,String key) {
        return sp.getBoolean(key, true);
    }

    private void setSpBoolean(SharedPreferences sp,String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right after this call already sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }
}
