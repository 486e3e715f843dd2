package com.calrorix.android.contacts.common.util;

import com.calrorix.sdk.yellow.util.PhoneNumberFormat;

public class PhoneUtil {
    /** Keeps the digits, and a leading "+". */
    public static String filterNumber(String number) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || (c == '+' && builder.length() == 0)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /** The filtered number without the China country code, as it is dialled at home. */
    public static String getFormatNumber(String number) {
        if (number == null) {
            return null;
        }
        String filtered = filterNumber(number);
        if (filtered.startsWith("+86")) {
            return withTrunkZero(filtered.substring(3));
        }
        if (filtered.startsWith("0086")) {
            return withTrunkZero(filtered.substring(4));
        }
        return filtered;
    }

    /**
     * Only a landline with its area code (9 to 11 digits) gets its 0 back; mobiles (11 digits from
     * 1), 400 / 800 numbers and short service numbers have none.
     */
    private static String withTrunkZero(String national) {
        if (national.matches("(?!0|1\\d{10}$|400|800)\\d{9,11}")) {
            return "0" + national;
        }
        return national;
    }

    public static String getFormattedNumber(String number) {
        return PhoneNumberFormat.getFormattedNumber(number);
    }

    public static String getFormattedNumber(String number, boolean isIndia) {
        return PhoneNumberFormat.getFormattedNumber(number, isIndia);
    }

    /** An Indian mobile number: ten digits from 6 to 9 on, with or without 91 / 0 before. */
    public static boolean isIndianSubscription(String number) {
        if (number == null) {
            return false;
        }
        String filtered = filterNumber(number).replaceFirst("^(\\+91|0091|91|0)(?=\\d{10}$)", "");
        return filtered.matches("[6-9]\\d{9}");
    }
}
