/*
 * Shows the call-log entry named by the intent's data URI as four lines of text in a single padded
 * TextView: number, date, duration and type.
 */
package com.android.dialer;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.android.dialer.calllog.CallLogQuery;
import com.android.dialer.util.TimeUtil;

/**
 * One call-log entry, the one its data URI names: number, date, duration and type.
 */
public class CallDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.call_detail_title);
        TextView detail = new TextView(this);
        // 16 dp converted to pixels by the screen density, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        detail.setPadding(padding, padding, padding, padding);
        setContentView(detail);
        // Without a data URI the screen stays empty and no query runs.
        if (getIntent().getData() == null) {
            return;
        }
        // try-with-resources closes the cursor; only the first row is read.
        try (Cursor cursor = getContentResolver().query(getIntent().getData(),
                CallLogQuery.PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // DURATION is stored in seconds and is multiplied by 1000 for milliseconds. For
                // example, 75 s becomes 75000 ms, and TimeUtil shows it as 1:15.
                detail.setText(cursor.getString(CallLogQuery.NUMBER) + "\n"
                        + DateFormat.format("yyyy-MM-dd HH:mm", cursor.getLong(CallLogQuery.DATE)) + "\n"
                        + TimeUtil.getTimeFromMillisecond(cursor.getLong(CallLogQuery.DURATION) * 1000) + "\n"
                        + typeName(cursor.getInt(CallLogQuery.CALL_TYPE)));
            }
        }
    }

    /**
     * Maps the call-log TYPE constant to a label; any value not listed shows as "Call".
     */
    private static String typeName(int type) {
        switch (type) {
            case Calls.INCOMING_TYPE:
                return "Incoming";
            case Calls.OUTGOING_TYPE:
                return "Outgoing";
            case Calls.MISSED_TYPE:
                return "Missed";
            case Calls.REJECTED_TYPE:
                return "Rejected";
            case Calls.BLOCKED_TYPE:
                return "Blocked";
            default:
                return "Call";
        }
    }
}
