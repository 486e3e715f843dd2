/*
 * Normalizes phone numbers on two paths chosen by the isIndia flag. The default path passes the
 * number through PhoneUtil.getFormatNumber and may prepend the user's city code. The India path
 * filters the number, turns a leading plus into 00, strips a single trunk zero, may prepend the
 * city code, then adds 0091 unless the number starts with 00. Both paths read
 * DataBus.USER_CITY_CODE at call time.
 */
package com.calrorix.sdk.yellow.util;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.PhoneUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Desc:在不同国家和地区进行格式化电话号码
 */
public class PhoneNumberFormat {
    /**
     * A number starting with any of these never gets a city code on the default path; "0" also
     * covers numbers starting with "00".
     */
    private static final String[] IGNORE_PREFIX = new String[] {
            "+", "0", "400", "800"
    };

    private static Pattern START_CHAR_PATTERN = Pattern.compile("^[2-6]");

    /**
     * Null or empty input yields "" here, while the India path alone returns null for it.
     */
    public static String getFormattedNumber(String number) {
        if (TextUtils.isEmpty(number))
            return "";
        return getFormattedNumber(number, false);
    }

    public static String getFormattedNumber(String number, boolean isIndia) {
        if (isIndia) {
            return getIndiaFormattedNumber(number);
        }

        return addCityCode(PhoneUtil.getFormatNumber(number));
    }

    private static boolean shouldIgnore(String number) {
        boolean ret = false;
        for (String prefix : IGNORE_PREFIX) {
            if (number.startsWith(prefix)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private static boolean shouldAddCityCode(String number) {
        int length = number.length();
        // Example: "1234567" (7 chars, starts with 12) passes the first clause, "2345678" passes
        // the second, and "1345678" fails both.
        return length <= 8 && length >= 5 && (number.startsWith("96") || number.startsWith("12"))
                || (length <= 8 && length >= 7 && !number.startsWith("1") && !number
                        .startsWith("9"));
    }

    private static String addCityCode(String number) {
        if (!shouldIgnore(number) && shouldAddCityCode(number) && !TextUtils.isEmpty(DataBus.USER_CITY_CODE)) {
            return DataBus.USER_CITY_CODE + number;
        }
        return number;
    }

    private static String getIndiaFormattedNumber(String number) {
        if (TextUtils.isEmpty(number))
            return null;

        String formatedNumber = PhoneUtil.filterNumber(number);
        if (formatedNumber.startsWith("+")) {
            formatedNumber = formatedNumber.replaceFirst("\\+", "00");
        }

        int length = formatedNumber.length();
        // Example: "09876543210" (11 chars) becomes "9876543210"; a number starting with "00"
        // keeps its zeros because charAt(1) is '0'.
        if (length >= 11 && length <= 12 && formatedNumber.startsWith("0")
                && formatedNumber.charAt(1) != '0') {
            formatedNumber = formatedNumber.substring(1);
        }

        length = formatedNumber.length();
        if (length >= 6 && length <= 8) {
            Matcher m = START_CHAR_PATTERN.matcher(formatedNumber);
            if (m != null && m.find()) {
                boolean isCityCodeSetting = !TextUtils.isEmpty(DataBus.USER_CITY_CODE);
                // With no city code set, a short local number returns here and skips the 0091
                // prefix below.
                if (!isCityCodeSetting) {
                    return formatedNumber;
                }
                formatedNumber = DataBus.USER_CITY_CODE + formatedNumber;
            }
        }

        // Example: "2345678" with city code "80" becomes "802345678", then "0091802345678".
        if (!formatedNumber.startsWith("00")) {
            formatedNumber = "0091" + formatedNumber;
        }

        return formatedNumber;
    }

}
