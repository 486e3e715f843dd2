/*
 * Holds a single compile-time debug switch, fixed to true.
 */
package com.calrorix.android.contacts.http;

public class Debug {
    
    public final static boolean DEBUG = true;

}
