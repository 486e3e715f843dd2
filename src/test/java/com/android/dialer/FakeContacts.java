/*
 * Makes one number-to-name pair answer contact lookups made through the contacts authority, and
 * makes any photo opened for a contact read one PNG from the project resources. install must run
 * before the code under test looks a number up: it clears the static map, stores its single pair
 * and registers the class with Robolectric, whose provider instance then answers query from that
 * same map.
 */
package com.android.dialer;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The phone's contacts for a test: answers PhoneLookup queries for the numbers it holds. */
public class FakeContacts extends FakeProvider {
    /**
     * Static so that the provider instance Robolectric creates sees what install stored; after
     * install it holds exactly one entry.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    public static void install(String number, String name) {
        NAMES.clear();
        NAMES.put(number, name);
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // The last path segment is taken as the number, so a lookup for any number not held
        // returns an empty cursor that still has the requested columns.
        String name = NAMES.get(uri.getLastPathSegment());
        if (name != null) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The display-name column gets the name and every other requested column gets the
                // long 7, so a single row fits whatever projection the caller asks for.
                row[i] = ContactsContract.PhoneLookup.DISPLAY_NAME.equals(projection[i]) ? name : 7L;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Every contact's photo: a small PNG. */
    @Override
    public android.content.res.AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws java.io.FileNotFoundException {
        // The path is relative, so it resolves against the test's working directory; from anywhere
        // else, open throws FileNotFoundException to the caller.
        android.os.ParcelFileDescriptor photo = android.os.ParcelFileDescriptor.open(
                new java.io.File("src/main/res/drawable/ico_bg_default.png"),
                android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        // A length of -1 makes the descriptor cover the file from offset 0 to its end.
        return new android.content.res.AssetFileDescriptor(photo, 0, -1);
    }
}
