package com.calrorix;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One table of the yellow-page store, reached directly or through the provider.
 */
public interface TableAccessor {
    boolean insert(ContentValues values);

    int delete(String selection, String[] selectionArgs);

    Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    int update(ContentValues values, String selection, String[] selectionArgs);
}
