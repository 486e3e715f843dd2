/*
 * Serves queries on a SQLite table and, for the num table, fills in tags from the local number
 * dictionary that the database rows lack. query runs the database query first, then takes one of
 * two paths: a single number whose second argument is a type, or a selection with a phone IN list.
 * Both paths look numbers up through NumDicManager, encrypt each tag found and return a
 * MatrixCursor with the projection plus type, name and msg columns, closing the database cursor
 * they replace. A static flag turns the dictionary off for every instance, whether set before or
 * after construction.
 */
package com.calrorix;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.sdk.yellow.util.NetEnv;

import java.util.ArrayList;
import java.util.Arrays;

public class NumDicCursor extends SqliteTableAccessor {

    private static final String TAG = "NumDicCursor";
    private static final boolean debug = NetEnv.DEBUG;

    /**
     * Static, so disable() affects every instance; nothing clears it, and query then returns the
     * plain database result.
     */
    private static boolean disabled = false;

    private String tableName;


    public static void disable() {
        disabled = true;
    }

    public NumDicCursor(Context context, SQLiteOpenHelper sqliteHelper, String table) {
        super(sqliteHelper, table);
        // When already disabled at construction, tableName stays null and the dictionary is not
        // initialised, so neither match check in query can succeed.
        if (disabled) {
            return;
        }
        tableName = table;
        long tick = System.currentTimeMillis();
        // Runs on every construction; the elapsed time is only logged in debug builds.
        NumDicManager.init(context);
        if (debug) {
            Log.d(TAG, "-------------------------------------------------");
            Log.d(TAG, "NumDic init cost: " + (System.currentTimeMillis() - tick));
            Log.d(TAG, "-------------------------------------------------");
        }

    }


    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean recognizable = matchesNumberQuery(projection, selection, selectionArgs);
        // For a recognised number query only the number is bound to the SQL, since the second
        // argument is a type code for the dictionary path, not a placeholder.
        Cursor result = super.query(projection, selection, recognizable ? new String[] { selectionArgs[0] } : selectionArgs, sortOrder);
        // The database query has already run, so a disabled dictionary or missing arguments still
        // return the database result.
        if (disabled || selectionArgs == null || selectionArgs.length <= 0) {
            return result;
        }
        if (recognizable) {
            // The type defaults to 3 and stays 3 when the second argument is not an integer; only
            // type 1 changes how Indian numbers are formatted.
            int type = 3;
            if (selectionArgs.length >= 2) {
                try {
                    type = Integer.parseInt(selectionArgs[1]);
                } catch (NumberFormatException e) {
                    TeddyLog.error(TAG, "Convert data type to integer failed.");
                }
            }
            result = fillRecognizedRow(projection, selectionArgs[0], type, result);
        } else if (hasPhoneInClause(projection, selection)) {
            result = fillFromNumberList(projection, selection, result);
        }
        return result;
    }

    /**
     * Returns the database cursor unchanged when its first row already has a tag in column 0 or
     * the dictionary has none for the number; otherwise returns a one-row cursor with the
     * encrypted dictionary tag. moveToFirst leaves the database cursor on its first row, which the
     * later getInt and getString calls read.
     */
    private Cursor fillRecognizedRow(String[] projection, String number, int type, Cursor result) {
        boolean allEmpty = result == null || !result.moveToFirst();
        if (!allEmpty && !TextUtils.isEmpty(result.getString(0))) {
            if (debug) {
                Log.d(TAG, "-------------------------------------------------");
                Log.d(TAG, "the number has been recognized.");
                Log.d(TAG, "-------------------------------------------------");
            }
            return result;
        }
        String fixedNumber;
        // With the Indian flag set, a type 1 number that is not an Indian subscription is looked
        // up as given; every other case is formatted first.
        if (DataBus.sIsIndian) {
            if (type == 1 && !PhoneUtil.isIndianSubscription(number)) {
                fixedNumber = number;
            } else {
                fixedNumber = PhoneUtil.getFormattedNumber(number, true);
            }
        } else {
            fixedNumber = PhoneUtil.getFormattedNumber(number);
        }
        String tag = NumDicManager.queryNum(fixedNumber);
        if (debug) {
            Log.d(TAG, "-------------------------------------------------");
            Log.d(TAG, "num.dic recognize the number " + fixedNumber + " " + tag);
            Log.d(TAG, "-------------------------------------------------");
        }
        if (TextUtils.isEmpty(tag)) {
            return result;
        }
        MatrixCursor tagResult = createExtendedCursor(projection, null);
        String tagEncrypt;
        // The same choice between the file key and the default key is made on every path that
        // encrypts a tag.
        if (NetEnv.ENABLE_SAME_ENCRYPT_KEY) {
            tagEncrypt = CryptoUtil.encryptWithFileKey(tag);
        } else {
            tagEncrypt = CryptoUtil.encrypt(tag);
        }
        // Without a database row, the row carries the formatted number, zero type and empty
        // strings for the extra columns: seven values for the four projected plus three added
        // columns.
        if (allEmpty) {
            if (debug) {
                Log.d(TAG, "-------------------------------------------------");
                Log.d(TAG, "No mark!");
                Log.d(TAG, "-------------------------------------------------");
            }
            Object[] objects = new Object[] { tagEncrypt, 0, 0, fixedNumber, "", "", "" };
            tagResult.addRow(objects);
        } else {
            if (debug) {
                Log.d(TAG, "-------------------------------------------------");
                Log.d(TAG, extraColumn(result, 4) + " ::: " + extraColumn(result, 5));
                Log.d(TAG, "-------------------------------------------------");
            }
            // A stored type of -1 is reported as 0. Column 2 is written as 0 on this path, while
            // the list path copies it from the database row.
            int typeInt = result.getInt(1);
            if (typeInt == -1) {
                typeInt = 0;
            }
            Object[] objects = new Object[] { tagEncrypt, typeInt, 0, result.getString(3), extraColumn(result, 4), extraColumn(result, 5), extraColumn(result, 6) };
            tagResult.addRow(objects);
        }
        // The original cursor is closed because the caller only receives tagResult; close failures
        // are swallowed.
        if (result != null) {
            try {
                result.close();
            } catch (Exception e) {
                //ignore
            }
        }

        return tagResult;
    }

    /**
     * Worked case: for the list 111, 222, a database row for 111 whose column 0 is set removes
     * 111, and a dictionary hit for an untagged row of 222 adds a tagged row and removes 222, so
     * the second pass looks up nothing.
     */
    private Cursor fillFromNumberList(String[] projection, String selection, Cursor result) {

        String[] numbers = parseInClause(selection);
        if (numbers == null || numbers.length <= 0) {
            return result;
        }

        MatrixCursor tagResult = null;
        // left starts with every listed number and drops each one that has a database tag or
        // already got a dictionary row; what remains is looked up in the second pass and written
        // with zeros and empty strings.
        ArrayList<String> left = new ArrayList<String>(numbers.length);
        left.addAll(Arrays.asList(numbers));
        boolean allEmpty = result == null || !result.moveToFirst();
        if (!allEmpty) {
            do {
                String number = result.getString(3);
                if (!TextUtils.isEmpty(result.getString(0))) {
                    if (debug) {
                        Log.d(TAG, "-------------------------------------------------");
                        Log.d(TAG, "remove " + number + " from list");
                        Log.d(TAG, "-------------------------------------------------");
                    }
                    left.remove(number);
                    // continue inside a do-while still evaluates moveToNext, so the loop advances
                    // to the next row.
                    continue;
                }
                String fixedNumber = PhoneUtil.getFormattedNumber(number);
                String tag = NumDicManager.queryNum(fixedNumber);
                if (!TextUtils.isEmpty(tag)) {
                    String tagEncrypt;
                    if (NetEnv.ENABLE_SAME_ENCRYPT_KEY) {
                        tagEncrypt = CryptoUtil.encryptWithFileKey(tag);
                    } else {
                        tagEncrypt = CryptoUtil.encrypt(tag);
                    }
                    int typeInt = result.getInt(1);
                    if (typeInt == -1) {
                        typeInt = 0;
                    }
                    Object[] objects = new Object[] { tagEncrypt, typeInt, result.getInt(2), result.getString(3), extraColumn(result, 4), extraColumn(result, 5), extraColumn(result, 6) };
                    // Created on the first hit only; later hits append to the same cursor.
                    tagResult = createExtendedCursor(projection, tagResult);
                    tagResult.addRow(objects);
                    // Tagged here, so the second pass does not add the number again.
                    left.remove(number);
                }
            } while(result.moveToNext());
        }
        // Numbers here are formatted for the lookup, but the row keeps the number as written in
        // the selection.
        for (String number : left) {
            String fixedNumber = PhoneUtil.getFormattedNumber(number);
            String tag = NumDicManager.queryNum(fixedNumber);
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            if (debug) {
                Log.d(TAG, "-------------------------------------------------");
                Log.d(TAG, "num.dic recognize the list number " + number + " " + tag);
                Log.d(TAG, "-------------------------------------------------");
            }
            String tagEncrypt;
            if (NetEnv.ENABLE_SAME_ENCRYPT_KEY) {
                tagEncrypt = CryptoUtil.encryptWithFileKey(tag);
            } else {
                tagEncrypt = CryptoUtil.encrypt(tag);
            }
            Object[] objects = new Object[] { tagEncrypt, 0, 0, number, "", "", "" };
            tagResult = createExtendedCursor(projection, tagResult);
            tagResult.addRow(objects);
        }
        // Only when at least one tag was found is the database cursor closed and replaced, so the
        // caller then gets just the rows built here; with no hit the database cursor comes back as
        // it was.
        if (tagResult != null) {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception e) {
                    //ignore
                }
            }
            result = tagResult;
        }

        return result;
    }

    private boolean matchesNumberQuery(String[] projection, String selection, String[] selectionArgs) {
        // Matches only the num table with a four-column projection, a selection starting with
        // phone and exactly two arguments, the number and the type.
        return "num".equals(tableName) &&
                projection != null && projection.length == 4 &&
                selection != null && selection.startsWith("phone") &&
                selectionArgs != null && selectionArgs.length == 2;
    }

    /**
     * Type, name and msg of a database row. A plain four-column projection has none of them, and
     * they read as "", as for a number without a row.
     */
    private static String extraColumn(Cursor cursor, int index) {
        return index < cursor.getColumnCount() ? cursor.getString(index) : "";
    }

    // Lazily creates a cursor with the projection plus the type, name and msg columns
    private MatrixCursor createExtendedCursor(String[] projection, MatrixCursor cursor) {
        // Returning the given cursor lets the list path call this for each hit and keep appending
        // to one cursor.
        if (cursor != null) {
            return cursor;
        }
        int projLength = projection.length;
        // Example: a four-column projection becomes seven columns with type, name and msg at
        // indexes 4 to 6, matching the seven values in each row added.
        String[] newProjection = Arrays.copyOf(projection, projLength + 3);
        newProjection[projLength] = "type";
        newProjection[projLength + 1] = "name";
        newProjection[projLength + 2] = "msg";
        return new MatrixCursor(newProjection);
    }

    private boolean hasPhoneInClause(String[] projection, String selection) {
        // Requires the num table, a four-column projection and the exact text "phone in(" with no
        // space before the parenthesis.
        return "num".equals(tableName) &&
                projection != null && projection.length == 4 &&
                selection.contains("phone in(");
    }

    /**
     * Example: "phone in('123', '456')" gives start 9 and the text '123', '456', which splits,
     * trims and loses its quotes to 123 and 456. A missing phone or in(, or an empty list where )
     * follows in( directly, yields null.
     */
    private String[] parseInClause(String selection) {
        int index = selection.indexOf("phone");
        if (index < 0) {
            return null;
        }
        int start = selection.indexOf("in(", index) + 3;
        // indexOf returns -1 when in( is absent, which after adding 3 gives 2, hence the test
        // against 3.
        if (start < 3) {
            return null;
        }
        int end = selection.indexOf(')', start);
        if (end <= start) {
            return null;
        }
        String[] parsed = selection.substring(start, end).split(",");

        // remove single quotes
        for (int i = 0; i < parsed.length; i++) {
            parsed[i] = parsed[i].trim().replace("'", "");
        }

        return parsed;
    }
}
