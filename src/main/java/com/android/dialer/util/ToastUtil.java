/*
 * Keeps one Toast per shared instance so repeated calls replace the text of the current toast
 * rather than stacking new ones. cancelToast discards it, and the next showToast builds a fresh
 * toast.
 */
package com.android.dialer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Describe: 避免重复显示toast
 */

public class ToastUtil {

    private Toast toast;
    private TextView tv;

    private ToastUtil() {
    }

    @SuppressLint("ShowToast")
    public void showToast(Context context, String msg) {
        // Only the first call after creation or cancel uses the given context; later calls just
        // change the text.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            tv = toast.getView().findViewById(android.R.id.message);
        }
        tv.setText(msg);
        toast.show();
    }

    public void showToast(Context context, int strId) {
        showToast(context, context.getString(strId));
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field forces the next showToast to create a new Toast.
            toast = null;
        }
    }

    public static ToastUtil getInstance() {
        return ToastUtilHelper.INSTANCE;
    }

    private static class ToastUtilHelper {
        @SuppressLint("StaticFieldLeak")
        private static ToastUtil INSTANCE = new ToastUtil();
    }
}
