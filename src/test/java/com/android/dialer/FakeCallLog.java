/*
 * Acts as the phone's call log in tests; install keeps one call and registers this provider under
 * the call log authority, so it must run before any query. query answers with the caller's
 * projection and adds the row only when the URI ends in "42" or the first selection argument
 * equals the stored number. The row's values are positional (id, number, date, duration, type), so
 * the projection must name exactly five matching columns, or addRow throws
 * IllegalArgumentException.
 */
package com.android.dialer;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/** The phone's call log for a test: one call, id 42, answered by number, projection and id. */
public class FakeCallLog extends FakeProvider {
    /**
     * Static, so the provider instance Robolectric creates sees the row that install stored.
     */
    static Object[] call;

    public static void install(String number, long date, long durationSeconds, int type) {
        call = new Object[]{42L, number, date, durationSeconds, type};
        Robolectric.setupContentProvider(FakeCallLog.class, CallLog.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        boolean byId = uri.getLastPathSegment().equals("42");
        // Only the first selection argument is compared; the selection text itself is ignored.
        boolean byNumber = args != null && args.length > 0 && args[0].equals(call[1]);
        if (byId || byNumber) {
            cursor.addRow(call);
        }
        return cursor;
    }
}
