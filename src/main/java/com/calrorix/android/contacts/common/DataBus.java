package com.calrorix.android.contacts.common;

/**
 * Values shared across the SDK for the life of the process. ComManager fills the native keys;
 * the rest are set by whoever learns them.
 */
public class DataBus {
    /** Seed of the contact key (CryptoUtil). */
    public static String CONTACT;
    public static String U1_YEK;
    /** Seed of the file key and of the request body key. */
    public static String FILE_MASK;
    public static String PODOW;

    public static String DID;
    public static String MAC;
    /** Channel id; -1 while unknown. */
    public static int CID = -1;
    public static String APP_VERSION;

    public static String USER_CITY;
    /** Area code of the user's city, put before local numbers. */
    public static String USER_CITY_CODE;

    /** The user's consent to network access. */
    public static boolean sIsAllowAccessNet;
    public static boolean sIsIndian;
}
