/*
 * Prepares the number-to-place data by handing the context to IndianHomeLocation.init.
 */
package com.calrorix.sdk.location;

import android.content.Context;

/**
 * The SDK's location part: gets the number-to-place data ready.
 */
public class Location {
    public static void init(Context context) {
        IndianHomeLocation.init(context);
    }
}
