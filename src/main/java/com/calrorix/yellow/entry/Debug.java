/*
 * Holds the constant debug switch, false, copied into ComposeMessageItem's DEBUG.
 */
package com.calrorix.yellow.entry;

public class Debug {

    public static final boolean DEBUG = false;
}
