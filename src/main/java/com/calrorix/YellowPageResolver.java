/*
 * Implements table access by forwarding inserts, deletes, queries and updates to the yellow page
 * content provider, at its content URI with the table name appended. Each call goes through the
 * context's ContentResolver; with a null context it does nothing and returns false, 0 or null.
 */
package com.calrorix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calrorix.sdk.yellow.provider.YellowPageProvider;

public class YellowPageResolver implements TableAccessor {

    private final Context context;
    private final Uri uri;

    public YellowPageResolver(Context context, String table) {
        this.context = context;
        this.uri = Uri.withAppendedPath(YellowPageProvider.CONTENT_URI, table);
    }

    @Override
    public boolean insert(ContentValues values) {
        if (context == null) {
            return false;
        }
        // The URI returned by the resolver is discarded, so true only means the insert was passed
        // on.
        context.getContentResolver().insert(uri, values);
        return true;
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        if (context == null) {
            return 0;
        }
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (context == null) {
            return null;
        }
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        if (context == null) {
            return 0;
        }
        return context.getContentResolver().update(uri, values, selection, selectionArgs);
    }

}
