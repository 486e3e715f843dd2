/*
 * Exposes a fixed build string for this HTTP helper package.
 */
package com.calrorix.android.contacts.http;

public class LibhttpVersion {

    public final static String BUILD = "2.0.1";
}
