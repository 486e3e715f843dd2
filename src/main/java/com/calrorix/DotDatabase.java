/*
 * Stores dotting events in SQLite through one shared SQLiteOpenHelper. Each event key gets a row
 * in dot, and each time entry of a DotItem gets a row in dot_time linked by dot_id. A trigger
 * removes a key's dot_time rows when its dot row is deleted. save writes an item in one
 * transaction, queryAll joins the tables back into DotItems grouped by key, and delete removes
 * keys so the trigger clears their times.
 */
package com.calrorix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calrorix.sdk.libdotting.DotItem;

import java.util.HashMap;

/**
 * 打点的数据库操作
 */

public class DotDatabase extends SQLiteOpenHelper {

    /**
     * volatile, so the double-checked lazy init in getInstance publishes a fully constructed
     * helper to other threads.
     */
    private static volatile DotDatabase instance;

    private static boolean debug = false;
    private static String TAG = "DotDatabase";
    private static final int DATABASE_VERSION = 2;

    private static final String DOT_TABLE = "dot";

    private static final String DATABASE_NAME = "teddot.db";

    /** 打点表 */
    private static final String CREATE_DOT_TABLE =
            "CREATE TABLE IF NOT EXISTS " + DOT_TABLE + " (" +
                    "col_key VARCHAR(100) PRIMARY KEY, " +
                    "col_count INTEGER);";

    /** 打点时间表 */
    private static final String CREATE_DOT_TIME_TABLE =
            "CREATE TABLE IF NOT EXISTS dot_time (" +
                    "id INTEGER PRIMARY KEY, " +
                    "dot_id VARCHAR(100), " +
                    "event_time VARCHAR(15), " +
                    "event_type INTEGER);";

    /**
     * Fires for each deleted dot row and removes the dot_time rows whose dot_id equals the deleted
     * col_key.
     */
    private static final String CREATE_DELETE_TRIGGER =
            "CREATE TRIGGER trigger_dot_time_delete "
                    + "AFTER DELETE ON " + DOT_TABLE + " FOR EACH ROW " +
                    " BEGIN " + " DELETE FROM dot_time WHERE "
                    + "dot_id=" + "old.col_key" + ";" + "END;";

    /** 索引 */
    private static final String CREATE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS i_n_k on " + DOT_TABLE + " (col_key);";

    private DotDatabase(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DotDatabase getInstance(Context ctx) {
        if (instance == null) {
            synchronized (DotDatabase.class) {
                if (instance == null) {
                    // The application context is kept when available, so the singleton does not
                    // hold the passed Activity or Service; a null ctx is passed through as is, and
                    // once the instance exists later contexts are ignored.
                    if (ctx != null && ctx.getApplicationContext() != null) {
                        ctx = ctx.getApplicationContext();
                    }
                    instance = new DotDatabase(ctx);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase dbConn) {
        dbConn.execSQL(CREATE_DOT_TABLE);
        dbConn.execSQL(CREATE_DOT_TIME_TABLE);
        dbConn.execSQL(CREATE_INDEX);
        dbConn.execSQL(CREATE_DELETE_TRIGGER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase dbConn, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ".");
        // The only step defined is from version 1, which adds dot_time and its delete trigger.
        // Errors are logged and the transaction is rolled back.
        if(1 == oldVersion) {
            // A newVersion not above 1 needs no step, so nothing is executed.
            if(newVersion <= 1){
                return;
            }

            dbConn.beginTransaction();
            try {
                dbConn.execSQL(CREATE_DOT_TIME_TABLE);
                dbConn.execSQL(CREATE_DELETE_TRIGGER);
                dbConn.setTransactionSuccessful();
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                dbConn.endTransaction();
            }
        }
    }

    /**
     * An inner join: a dot row without any dot_time row is not returned, and a key appears once
     * per time row.
     */
    private static final String QUERY_ALL = "SELECT " +
            DOT_TABLE + ".col_key," +
            DOT_TABLE + ".col_count," +
            "dot_time.event_time," +
            "dot_time.event_type" +
            " FROM " + DOT_TABLE + ", dot_time WHERE " +
            DOT_TABLE + ".col_key=dot_time.dot_id";

    /**
     * Returns null when the database cannot be opened, when the join is empty, or when the query
     * fails; otherwise returns a map from col_key to DotItem.
     */
    public HashMap<String, DotItem> queryAll() {
        final SQLiteDatabase dbConn = this.getWritableDatabase();
        if (dbConn == null) {
            // 当数据库为null时，直接返回null
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = dbConn.rawQuery(QUERY_ALL, null);
            if(cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            final int cursorSize = cursor.getCount();
            // Sized by row count, which is at least the number of distinct keys.
            HashMap<String, DotItem> resultMap = new HashMap<String, DotItem>(cursorSize);
            String packKey;
            do {
                packKey = cursor.getString(0);
                // Example: rows (k,1,t1,0) and (k,1,t2,1) produce one DotItem built by
                // DotItem.from from the first row, and the second row adds EventTime(t2,1) to its
                // list.
                if(resultMap.containsKey(packKey)) {
                    resultMap.get(packKey).getEventTimeList().add(new DotItem.EventTime(cursor.getString(2), cursor.getInt(3)));
                } else {
                    DotItem dotItem = DotItem.from(cursor);
                    resultMap.put(packKey, dotItem);
                }
            } while(cursor.moveToNext());

            return resultMap;
        } catch (Exception e) {
            if (debug) {
                Log.e(TAG, "Query all dotting data failed. e: " + e);
            }
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    if (debug) {
                        Log.e(TAG, "Close cursor failed. e: " + e);
                    }
                }
            }
        }
        return null;
    }

    public boolean save(DotItem item) {
        final SQLiteDatabase dbConn = this.getWritableDatabase();
        if(dbConn == null) return false;

        // An item with no event times writes nothing and returns false.
        if(item.getEventTimeList() == null || item.getEventTimeList().isEmpty()) {
            return false;
        }

        final String key = item.getGeneratedKey();

        ContentValues values = new ContentValues(2);
        values.put("col_key", key);
        // A new key always starts with col_count 1.
        values.put("col_count", 1);

        try {
            dbConn.beginTransaction();
            // A duplicate key makes insertOrThrow throw a constraint exception, a subclass of
            // SQLiteException. It is swallowed, so the existing dot row and its col_count stay as
            // they were and only the new times are added.
            try{
                // 存DOT表
                dbConn.insertOrThrow(DOT_TABLE, null, values);
            } catch (SQLiteException e) {
                //当DOT表的KEY存在时，忽略
            }

            // 存DOT_TIME表
            for(DotItem.EventTime eventTime : item.getEventTimeList()) {
                values = new ContentValues(3);
                values.put("dot_id", key);
                values.put("event_time", eventTime.getTime());
                values.put("event_type", eventTime.getCount());
                // Each EventTime becomes one row, with getTime in event_time and getCount in
                // event_type; insert returns -1 on error instead of throwing, so the loop
                // continues.
                dbConn.insert("dot_time", null, values);
            }
            // The transaction commits only if this line is reached; an exception before it rolls
            // back every insert in endTransaction.
            dbConn.setTransactionSuccessful();
        } finally {
            dbConn.endTransaction();
        }

        return true;
    }

    /**
     * @param keys keys
     * @return true if success
     */
    public boolean delete(String[] keys) {
        if(keys != null && keys.length > 0) {

            final SQLiteDatabase dbConn = this.getWritableDatabase();
            if(dbConn == null) return false;

            // Builds one placeholder per key, e.g. three keys give "col_key in(?,?,?)", so the
            // keys are bound as arguments rather than spliced into the SQL.
            final StringBuilder builder = new StringBuilder(" in(?");
            for (int i = 0; i < keys.length - 1; i++) {
                builder.append(",?");
            }
            builder.append(")");

            final String querySql = "col_key" + builder.toString();
            dbConn.delete(DOT_TABLE, querySql, keys);
            // Returns true whenever the statement runs, even if no row matched; the trigger
            // deletes the matching dot_time rows.
            return true;
        }
        return false;
    }
}
