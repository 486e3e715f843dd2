package com.calrorix.sdk.location;

import com.calrorix.NumberRegionLookup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps a three-character key to its list of prefix ranges; each list keeps a reference back to
 * this map.
 */
public final class CmSpecailLocation$1 extends HashMap<String, ArrayList<NumberRegionLookup.PrefixRange>> {
    private static final long serialVersionUID = 1L;

    public CmSpecailLocation$1() {
        put("370", new CmSpecailLocation$1$1(this));
        put("380", new CmSpecailLocation$1$2(this));
        put("390", new CmSpecailLocation$1$3(this));
    }

}
