/*
 * Resolves Chinese telephone prefixes to a province and city names, and turns province and city
 * names back into an area code. lookupPhone picks a three- or four-digit prefix and passes its
 * numeric value to lookupCode, which reads the static table and resolves indexes through the
 * ProvinceUtils name arrays. getAreaCode normalizes the names, gets a combined index from
 * ProvinceUtils and maps it through cityToAreaCode.
 */
package com.calrorix.sdk.location;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.calrorix.AreaCodeTable;
import com.calrorix.CityCodeMap;
import com.calrorix.sdk.yellow.util.ProvinceUtils;

public class AreaCodeLocation
{
    /**
     * Keyed by area code without its leading zero; each value holds the province index at [0][0]
     * and the city indexes in row [1].
     */
    public static final SparseArray<int[][]> codeToLocation = new AreaCodeTable();
    /**
     * Maps the ProvinceUtils province-city index to an area code stored without its leading zero.
     */
    private static final SparseIntArray cityToAreaCode = new CityCodeMap();
    // Area codes that use only two digits after the leading zero
    private static final Integer[] largeCityPrefixes = new Integer[] { 10, 21, 22, 23, 24, 25, 27, 28, 29, 20 };
    
    static Pair<String, String> lookupPhone(final String number) {
        if (!TextUtils.isEmpty(number) && number.length() >= 3 && number.startsWith("0")) {
            final String threeDigits = number.substring(0, 3);
            // "0105..." gives "010", which parses to 10 and is listed, so three digits are used;
            // "0755..." gives 75, which is not listed, so four digits are used.
            if (isLargeCityPrefix(threeDigits)) {
                return lookupCode(Integer.parseInt(threeDigits));
            }
            if (number.length() < 4) {
                return null;
            }
            final String fourDigits = number.substring(0, 4);
            try {
                return lookupCode(Integer.parseInt(fourDigits));
            }
            catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
    
    private static Pair<String, String> lookupCode(int code) {
        final int[][] array = codeToLocation.get(code);
        final String province = ProvinceUtils.ALL[array[0][0]];
        final int[] cityIndexes = array[1];
        final int length = cityIndexes.length;
        int i = 0;
        String cities = null;
        while (i < length) {
            final int city = cityIndexes[i];
            if (cities == null) {
                cities = ProvinceUtils.CITIES[array[0][0]][city];
            }
            else if (!cities.contains(ProvinceUtils.CITIES[array[0][0]][city])) {
                cities = cities + "/" + ProvinceUtils.CITIES[array[0][0]][city];
            }
            ++i;
        }
        return Pair.create(province, cities);
    }
    
    private static boolean isLargeCityPrefix(final String prefix) {
        int value = 0;
        try {
            value = Integer.parseInt(prefix);
            // Parsing drops the leading zero, so the list holds values like 10 for "010"; a
            // non-numeric prefix throws and yields false.
            for (final Integer largeCityPrefix : AreaCodeLocation.largeCityPrefixes) {
                if (largeCityPrefix == value) {
                    return true;
                }
            }
        }
        catch (Exception ex) {}
        return false;
    }
    
    public static String getAreaCode(final String provinceName, final String cityName) {
        if (TextUtils.isEmpty(provinceName)) {
            return null;
        }
        // Reduce the province name to its short form
        String province = provinceName.trim();
        // Only one normalization branch applies: either one trailing suffix character is dropped,
        // or four provinces are cut to two characters, or one province is cut to three.
        if (province.endsWith("\u7701") || province.endsWith("\u5e02")) {
            province = province.substring(0, province.length() - 1);
        }
        else if (province.startsWith("\u65b0\u7586") || province.startsWith("\u897f\u85cf") || province.startsWith("\u5e7f\u897f") || province.startsWith("\u5b81\u590f")) {
            province = province.substring(0, 2);
        }
        else if (province.startsWith("\u5185\u8499\u53e4")) {
            province = province.substring(0, 3);
        }
        String city = cityName;
        // For the four municipalities the province name replaces the city name, so cityName may be
        // null there.
        if (ProvinceUtils.PROVINCE_BJ.equals(province)) {
            city = ProvinceUtils.PROVINCE_BJ;
        }
        if (ProvinceUtils.PROVINCE_SH.equals(province)) {
            city = ProvinceUtils.PROVINCE_SH;
        }
        if (ProvinceUtils.PROVINCE_TJ.equals(province)) {
            city = ProvinceUtils.PROVINCE_TJ;
        }
        if (ProvinceUtils.PROVINCE_CQ.equals(province)) {
            city = ProvinceUtils.PROVINCE_CQ;
        }
        if (TextUtils.isEmpty(city)) {
            return null;
        }
        city = city.trim();
        if (city.endsWith("\u5e02") || city.endsWith("\u76df")) {
            city = city.substring(0, city.length() - 1);
        }
        final int proCityIdx = ProvinceUtils.getProCityIdx(province, city);
        if (-1 == proCityIdx) {
            return null;
        }
        // A found value gets its leading zero back, so 10 becomes "010".
        if (-1 != AreaCodeLocation.cityToAreaCode.get(proCityIdx)) {
            return "0" + AreaCodeLocation.cityToAreaCode.get(proCityIdx);
        }
        return null;
    }
}
