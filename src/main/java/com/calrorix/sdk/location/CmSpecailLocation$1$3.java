package com.calrorix.sdk.location;

import com.calrorix.NumberRegionLookup;

import java.util.ArrayList;

/**
 * Prefix ranges under the "390" key. The 972x block alternates between two values. The 3670, 4670,
 * 4680 and 4880 blocks are each split into halves with different values.
 */
class CmSpecailLocation$1$3 extends ArrayList<NumberRegionLookup.PrefixRange> {
    private static final long serialVersionUID = 1L;
    final CmSpecailLocation$1 outer;


    CmSpecailLocation$1$3(CmSpecailLocation$1 owner) {
        outer = owner;
        add(new NumberRegionLookup.PrefixRange("9722", 866));
        add(new NumberRegionLookup.PrefixRange("9724", 866));
        add(new NumberRegionLookup.PrefixRange("9720-9721", 865));
        add(new NumberRegionLookup.PrefixRange("9723", 865));
        add(new NumberRegionLookup.PrefixRange("9725-9729", 865));
        add(new NumberRegionLookup.PrefixRange("3670-3674", 288));
        add(new NumberRegionLookup.PrefixRange("4670-4674", 288));
        add(new NumberRegionLookup.PrefixRange("4685-4689", 291));
        add(new NumberRegionLookup.PrefixRange("4885-4889", 291));
        add(new NumberRegionLookup.PrefixRange("3675-3679", 297));
        add(new NumberRegionLookup.PrefixRange("4675-4679", 297));
        add(new NumberRegionLookup.PrefixRange("4680-4684", 298));
        add(new NumberRegionLookup.PrefixRange("4880-4884", 298));
    }
}
