/*
 * Serves three tables of one SQLite file, choosing the table by the URI's last path segment. Each
 * table is reached through a TableAccessor: "num" through NumDicCursor, the other two through
 * SqliteTableAccessor. A successful insert, and every delete and update whatever its count,
 * notifies observers of that URI; a failed insert and all queries send no notice.
 */
package com.calrorix.sdk.yellow.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calrorix.NumDicCursor;
import com.calrorix.SqliteTableAccessor;
import com.calrorix.TableAccessor;

/**
 * The yellow-page store. "num" keeps each number's last reply (the offline dictionary answers
 * for numbers it lacks); "marker" and "corrector" keep the user's own marks and names, and a
 * change to them tells CacheInvalidator to empty the cache.
 */
public class YellowPageProvider extends ContentProvider {
    /**
     * Must match the provider authority declared for this provider, or resolvers cannot reach it.
     */
    public static final String AUTHORITY = "com.android.dialer.yellowpage";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private TableAccessor num;
    private TableAccessor marker;
    private TableAccessor corrector;

    /**
     * Version 1 with an empty onUpgrade: raising the version would leave existing tables
     * unchanged.
     */
    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "yellowpage.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The order of num's columns is the one NumAllInfoItem.fromCursor reads.
            db.execSQL("CREATE TABLE num (data TEXT, updatetime INTEGER, receivedtime INTEGER,"
                    + " phone TEXT PRIMARY KEY, type TEXT, name TEXT, msg TEXT,"
                    + " is_manual INTEGER DEFAULT 0)");
            // phone is the primary key, so each number has at most one mark and one corrected
            // name.
            db.execSQL("CREATE TABLE marker (phone TEXT PRIMARY KEY, type TEXT, is_manual INTEGER)");
            db.execSQL("CREATE TABLE corrector (phone TEXT PRIMARY KEY, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // One helper for all three accessors, so all tables live in yellowpage.db.
        Helper helper = new Helper(getContext());
        num = new NumDicCursor(getContext(), helper, "num");
        marker = new SqliteTableAccessor(helper, "marker");
        corrector = new SqliteTableAccessor(helper, "corrector");
        return true;
    }

    private TableAccessor table(Uri uri) {
        // A URI without a path gives a null segment, which makes the switch throw
        // NullPointerException; an unknown name such as .../foo throws IllegalArgumentException.
        switch (uri.getLastPathSegment()) {
            case "num":
                return num;
            case "marker":
                return marker;
            case "corrector":
                return corrector;
            default:
                throw new IllegalArgumentException("Unknown table: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return table(uri).query(projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A failed insert returns null and sends no notice.
        if (!table(uri).insert(values)) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = table(uri).delete(selection, selectionArgs);
        // Observers are notified even when no row was deleted or updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = table(uri).update(values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }
}
