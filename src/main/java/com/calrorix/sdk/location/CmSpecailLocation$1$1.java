package com.calrorix.sdk.location;

import com.calrorix.NumberRegionLookup;

import java.util.ArrayList;

/**
 * Prefix ranges under the "370" key. A single value is a one-value range. 9700-9709 alternates
 * between two values, so it is split into several entries.
 */
class CmSpecailLocation$1$1 extends ArrayList<NumberRegionLookup.PrefixRange> {
    private static final long serialVersionUID = 1L;
    final CmSpecailLocation$1 outer;


    CmSpecailLocation$1$1(CmSpecailLocation$1 owner) {
        outer = owner;
        add(new NumberRegionLookup.PrefixRange("9935-9939", 714));
        add(new NumberRegionLookup.PrefixRange("9930-9934", 717));
        add(new NumberRegionLookup.PrefixRange("9700-9701", 865));
        add(new NumberRegionLookup.PrefixRange("9703", 865));
        add(new NumberRegionLookup.PrefixRange("9705-9709", 865));
        add(new NumberRegionLookup.PrefixRange("9702", 866));
        add(new NumberRegionLookup.PrefixRange("9704", 866));
    }
}
