/*
 * Holds this library's build version as a compile-time string constant.
 */
package com.calrorix.android.contacts.common;

public class LibCommonVersion {

    public static final String BUILD = "2.0.1";
}
