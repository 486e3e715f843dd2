/*
 * Carries one position, as latitude/longitude strings in two coordinate systems, together with
 * city, province and area code. The static helpers convert between WGS-84, GCJ-02 and BD-09 and
 * return each result as a "lat,lng" string built from doubles. convertWGS84ToGCJ02 uses
 * isOutsideChina and the two transform helpers, while the BD-09 pair uses closed-form polar
 * formulas.
 */
package com.calrorix.android.contacts.common.url;

import com.calrorix.DebugLog;

import java.io.Serializable;

public class LocationInfo implements Serializable {
	private final static String TAG = "LocationInfo";

	// come from baidumap
	public String mBaiDuLatitude = null;
	public String mBaiDuLongitude = null;

	// come from gaodemap
	public String mGaoDeLatitude = null;
	public String mGaoDeLongitude = null;

	public String mCityName = null;
	public String mCityPinYin = null;
	public String mProvince = null;
	public String mAreaCode = null;

	/**
	 * Treats the point as a vector, adjusts its radius and angle by small sine/cosine terms, and
	 * then adds fixed offsets to longitude and latitude.
	 */
	public static final String convertGCJ02ToBD09(double lat, double lon) {
		double factor = Math.PI * 3000.0 / 180.0;
		double x = lon, y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * factor);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * factor);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		return bd_lat + "," + bd_lon;
	}

	/**
	 * Reverses the steps of convertGCJ02ToBD09: the fixed offsets come off first, then the radius
	 * and angle corrections are subtracted. The correction terms use the shifted BD-09 point
	 * rather than the GCJ-02 one, so the round trip is approximate.
	 */
	public static final String convertBD09ToGCJ02(double lat, double lon) {
		DebugLog.debug("TAG", "Input lat and lng = " + lat + "  " + lon);

		double factor = Math.PI * 3000.0 / 180.0;
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * factor);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * factor);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		DebugLog.debug("TAG", "After calc lat and lng = " + gg_lat + "  " + gg_lon);

		return gg_lat + "," + gg_lon;
	}

	// pi as a float value widened to double
	private static final double DEFAULT_PI = 3.1415927410125732;

	/**
	 * Values on the bounds count as inside; only values strictly beyond the box are outside.
	 */
	private static boolean isOutsideChina(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both offset helpers take coordinates relative to longitude 105 and latitude 35. The result
	 * is a raw offset that convertWGS84ToGCJ02 scales into degrees.
	 */
	private static double transformLatOffset(double x, double y) {
		double ret = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20 * Math.sin(6.0 * x * DEFAULT_PI) + 20 * Math.sin(2.0 * x * DEFAULT_PI)) * 2.0 / 3.0;
		ret += (20 * Math.sin(y * DEFAULT_PI) + 40 * Math.sin(y / 3.0 * DEFAULT_PI)) * 2.0 / 3.0;
		ret += (160 * Math.sin(y / 12.0 * DEFAULT_PI) + 320 * Math.sin(y * DEFAULT_PI / 30.0)) * 2.0 / 3.0;

		return ret;

	}

	private static double transformLngOffset(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * DEFAULT_PI) + 20.0 * Math.sin(2.0 * x * DEFAULT_PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * DEFAULT_PI) + 40.0 * Math.sin(x / 3.0 * DEFAULT_PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * DEFAULT_PI) + 300.0 * Math.sin(x / 30.0 * DEFAULT_PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Returns null for points outside the box. The raw offsets are divided by latitude-dependent
	 * factors built from the sine and cosine of the latitude. Because of left-to-right evaluation,
	 * "lat + dlat" is added as numbers before the comma is appended; the longitude sum needs its
	 * parentheses to avoid string concatenation.
	 */
	public static String convertWGS84ToGCJ02(double lat, double lng) {

		if (isOutsideChina(lat, lng)) {
			DebugLog.debug(TAG, "The input lat&lng out fo China");
			return null;
		}
		double dlat = transformLatOffset(lng - 105.0, lat - 35.0);
		double dlng = transformLngOffset(lng - 105.0, lat - 35.0);
		double radlat = lat / 180.0 * DEFAULT_PI;

		double magic = Math.sin(radlat);

		magic = 1 - 0.006693421397358179 * magic * magic;

		double sqrtMagic = Math.sqrt(magic);

		dlat = dlat * 180.0 / (6335552.718439408 / (magic * sqrtMagic) * DEFAULT_PI);
		dlng = dlng * 180.0 / (6378245 / sqrtMagic * Math.cos(radlat) * DEFAULT_PI);

		return lat + dlat + "," + (lng + dlng);

	}
}
