package com.calrorix.sdk.location;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.calrorix.AreaCodeTable;
import com.calrorix.CityCodeMap;
import com.calrorix.sdk.yellow.util.ProvinceUtils;

/**
 * Maps a number's leading area code to a pair of province and city names, and a province and city
 * name pair back to an area code.
 */
public class AreaCodeLocation
{
    public static final SparseArray<int[][]> codeToLocation;
    private static final SparseIntArray cityToAreaCode;
    // Area codes that use only two digits after the leading zero
    private static final Integer[] largeCityPrefixes;
    
    static {
        codeToLocation = new AreaCodeTable();
        cityToAreaCode = new CityCodeMap();
        largeCityPrefixes = new Integer[] { 10, 21, 22, 23, 24, 25, 27, 28, 29, 20 };
    }
    
    static Pair<String, String> lookupPhone(final String s) {
        if (!TextUtils.isEmpty(s) && s.length() >= 3 && s.startsWith("0")) {
            // The leading zero is dropped by parsing, so "010" becomes 10 and is matched against
            // largeCityPrefixes.
            final String s2 = s.substring(0, 3);
            if (isLargeCityPrefix(s2)) {
                return lookupCode(Integer.parseInt(s2));
            }
            if (s.length() < 4) {
                return null;
            }
            final String substring = s.substring(0, 4);
            // A non-numeric prefix, or a code missing from codeToLocation, ends here as null.
            try {
                return lookupCode(Integer.parseInt(substring));
            }
            catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * array[0][0] indexes the province, and array[1] lists city indices within it. Names are
     * joined with "/", skipping any already contained in the result: cities A, B, A give "A/B". An
     * empty array[1] leaves the city null.
     */
    private static Pair<String, String> lookupCode(int i) {
        final int[][] array = codeToLocation.get(i);
        final String s = ProvinceUtils.ALL[array[0][0]];
        final int[] array2 = array[1];
        final int length = array2.length;
        i = 0;
        String s2 = null;
        while (i < length) {
            final int n = array2[i];
            if (s2 == null) {
                s2 = ProvinceUtils.CITIES[array[0][0]][n];
            }
            else if (!s2.contains(ProvinceUtils.CITIES[array[0][0]][n])) {
                s2 = s2 + "/" + ProvinceUtils.CITIES[array[0][0]][n];
            }
            ++i;
        }
        return Pair.create(s, s2);
    }
    
    private static boolean isLargeCityPrefix(final String s) {
        int int1 = 0;
        try {
            int1 = Integer.parseInt(s);
            for (final Integer n : AreaCodeLocation.largeCityPrefixes) {
                // Comparing an Integer with an int unboxes it, so this compares values, not
                // references.
                if (n == int1) {
                    return true;
                }
            }
        }
        catch (Exception ex) {}
        return false;
    }
    
    public static String getAreaCode(final String s, final String s2) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // Reduce the province name to its short form
        String substring = s.trim();
        if (substring.endsWith("\u7701") || substring.endsWith("\u5e02")) {
            substring = substring.substring(0, substring.length() - 1);
        }
        else if (substring.startsWith("\u65b0\u7586") || substring.startsWith("\u897f\u85cf") || substring.startsWith("\u5e7f\u897f") || substring.startsWith("\u5b81\u590f")) {
            substring = substring.substring(0, 2);
        }
        else if (substring.startsWith("\u5185\u8499\u53e4")) {
            substring = substring.substring(0, 3);
        }
        String substring2 = s2;
        // For these four provinces the city argument is ignored and replaced by the province name,
        // so an empty city is accepted.
        if (ProvinceUtils.PROVINCE_BJ.equals(substring)) {
            substring2 = ProvinceUtils.PROVINCE_BJ;
        }
        if (ProvinceUtils.PROVINCE_SH.equals(substring)) {
            substring2 = ProvinceUtils.PROVINCE_SH;
        }
        if (ProvinceUtils.PROVINCE_TJ.equals(substring)) {
            substring2 = ProvinceUtils.PROVINCE_TJ;
        }
        if (ProvinceUtils.PROVINCE_CQ.equals(substring)) {
            substring2 = ProvinceUtils.PROVINCE_CQ;
        }
        // An empty city yields null unless one of the four provinces above matched.
        if (TextUtils.isEmpty(substring2)) {
            return null;
        }
        String substring3;
        final String s3 = substring3 = substring2.trim();
        if (s3.endsWith("\u5e02") || s3.endsWith("\u76df")) {
            substring3 = s3.substring(0, s3.length() - 1);
        }
        final int proCityIdx = ProvinceUtils.getProCityIdx(substring, substring3);
        if (-1 == proCityIdx) {
            return null;
        }
        if (-1 != AreaCodeLocation.cityToAreaCode.get(proCityIdx)) {
            // Stored codes omit the leading zero: 571 becomes "0571".
            return "0" + AreaCodeLocation.cityToAreaCode.get(proCityIdx);
        }
        return null;
    }
}
