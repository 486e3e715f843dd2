/*
 * Replaces Toast.makeText under Robolectric with one whose toast view is a TextView with the id
 * android.R.id.message holding the text, so code that looks that view up in a toast can find it
 * and set it. The duration passed in is kept on the toast.
 */
package com.android.dialer.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toasts have no view, while a phone gives an app that targets SDK 28 the
 * standard one with its android.R.id.message text, which ToastUtil writes to.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        toast.setDuration(duration);
        return toast;
    }
}
