/*
 * Implements TableAccessor over one named table of a SQLiteOpenHelper's database. The database is
 * fetched on each call: writable for changes, readable for queries.
 */
package com.calrorix;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A table of a SQLite database.
 */
public class SqliteTableAccessor implements TableAccessor {
    private final SQLiteOpenHelper helper;
    private final String table;

    public SqliteTableAccessor(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    @Override
    public boolean insert(ContentValues values) {
        // CONFLICT_REPLACE makes an insert whose key already exists replace the old row instead of
        // failing. The result is false only when SQLite returns -1.
        return helper.getWritableDatabase().insertWithOnConflict(table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No group-by or having clause is used. A null projection returns all columns, and the
        // caller closes the cursor.
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table, values, selection, selectionArgs);
    }
}
