/*
 * Holds the library build string as a constant.
 */
package com.calrorix.sdk.libdotting;

/**
 * Dotting version.
 */
public class LibDottingVersion
{
	public static final String BUILD = "1.1.2";
}
