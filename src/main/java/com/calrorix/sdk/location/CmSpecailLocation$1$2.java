package com.calrorix.sdk.location;

import com.calrorix.NumberRegionLookup;

import java.util.ArrayList;

/**
 * Prefix ranges under the "380" key; the two five-value spans are adjacent and do not overlap.
 */
class CmSpecailLocation$1$2 extends ArrayList<NumberRegionLookup.PrefixRange> {
    private static final long serialVersionUID = 1L;
    final CmSpecailLocation$1 outer;


    CmSpecailLocation$1$2(CmSpecailLocation$1 owner) {
        outer = owner;
        add(new NumberRegionLookup.PrefixRange("9980-9984", 710));
        add(new NumberRegionLookup.PrefixRange("9985-9989", 706));
    }
}
