/*
 * Maps each SpType constant's ordinal to a case number (CE 1, CU 2, CM 3), and any other constant
 * stays 0. Each assignment has its own try, so a constant absent at run time leaves only its own
 * slot unset.
 */
package com.calrorix;

import com.calrorix.yellow.entry.ComposeMessageItem;

public class SpTypeSwitchMap {
	public static final int[] SP_TYPE_CASES = new int[ComposeMessageItem.SpItem.SpType.values().length];

	static {
		try {
			SP_TYPE_CASES[ComposeMessageItem.SpItem.SpType.CE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			SP_TYPE_CASES[ComposeMessageItem.SpItem.SpType.CU.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			SP_TYPE_CASES[ComposeMessageItem.SpItem.SpType.CM.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
