/*
 * Turns a phone number into an integer region code. The code comes from a table keyed by
 * characters 3 to 5 of the number, where each key holds a list of numeric ranges for characters 6
 * to 9. Returns 1023 for empty or shorter-than-10 input, an unknown key or no matching range.
 */
package com.calrorix;

import android.text.TextUtils;

import com.calrorix.sdk.location.CmSpecailLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class NumberRegionLookup {

	/**
	 * For 13812345678 the key is 123 and the suffix is 4567, so a range 4000-4999 under key 123
	 * matches; the first matching range in list order wins.
	 */
	public static int getRegionCode(String phone) {
		if (TextUtils.isEmpty(phone) || phone.length() < 10) {
			return 1023;
		}
		String areaCode = phone.substring(3, 6);
		ArrayList<PrefixRange> prefixRanges = regionMap.get(areaCode);
		if (prefixRanges == null) {
			return 1023;
		}
		int result = 1023;
		String suffix = phone.substring(6, 10);
		for (PrefixRange range : prefixRanges) {
			if (range.matchesSuffix(suffix)) {
				result = range.getRegionCode();
				break;
			}
		}
		return result;
	}

	private static final HashMap<String, ArrayList<PrefixRange>> regionMap = new CmSpecailLocation();

	public static class PrefixRange {
		private int regionCode;
		private int minSuffix;
		private int maxSuffix;

		/**
		 * Takes a single value or lo-hi, both compared as integers once leading zeros are dropped,
		 * so 0100-0199 becomes 100 to 199.
		 */
		public PrefixRange(String prefixes, int regionCode) {
			if (prefixes.contains("-")) {
				String[] strings = prefixes.split("-");

				this.minSuffix = Integer.parseInt(stripLeadingZeros(strings[0]));
				this.maxSuffix = Integer.parseInt(stripLeadingZeros(strings[1]));
			} else {
				String minAndMaxPrefix = stripLeadingZeros(prefixes);
				this.minSuffix = Integer.parseInt(minAndMaxPrefix);
				this.maxSuffix = Integer.parseInt(minAndMaxPrefix);
			}
			this.regionCode = regionCode;
		}

		private static String stripLeadingZeros(String digits) {
			for (;;) {
				if (digits.startsWith("0") && digits.length() > 1) {
					digits = digits.substring(1);
				} else {
					break;
				}
			}
			return digits;
		}

		/**
		 * A suffix with a non-digit makes parseInt throw NumberFormatException, which
		 * getRegionCode does not catch.
		 */
		public boolean matchesSuffix(String suffix) {
			suffix = stripLeadingZeros(suffix);
			int value = Integer.parseInt(suffix);
			return (this.minSuffix <= value) && (value <= this.maxSuffix);
		}

		public int getRegionCode() {
			return this.regionCode;
		}
	}
}
