/*
 * Behaves as the platform quick contact badge and, after its normal click handling runs, records a
 * "history_action" analytics event labelled "contact_head", so each badge tap is both handled and
 * tracked.
 */
package com.android.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.QuickContactBadge;

import com.dalriren.util.AnalyzeUtils;

public class QuickContactBadgeExpand extends QuickContactBadge {

    public QuickContactBadgeExpand(Context context) {
        super(context);
    }

    public QuickContactBadgeExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickContactBadgeExpand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AnalyzeUtils.trackUI("history_action", "contact_head");
    }
}
