/*
 * Builds, in its constructor, a fixed table from the keys "370", "380" and "390" to lists of
 * NumberRegionLookup.PrefixRange, each pairing a range string or single value with an int. The
 * lists are non-static inner classes, so each carries its enclosing map. Within each list the
 * spans do not overlap, and a block whose values alternate is cut into several entries. The
 * entries are grouped by value, not sorted by prefix.
 */
package com.calrorix.sdk.location;

import com.calrorix.NumberRegionLookup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps a three-character key to its list of prefix ranges; each list keeps a reference back to
 * this map.
 */
public final class CmSpecailLocation extends HashMap<String, ArrayList<NumberRegionLookup.PrefixRange>> {
    /**
     * HashMap is Serializable; because the lists are inner classes, serialising one of them also
     * brings along the map that holds it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only these three keys exist; get on any other key returns null.
     */
    public CmSpecailLocation() {
        put("370", new Ranges370());
        put("380", new Ranges380());
        put("390", new Ranges390());
    }

    /**
     * Prefix ranges under the "370" key. A single value is a one-value range. 9700-9709 alternates
     * between two values, so it is split into several entries.
     */
    class Ranges370 extends ArrayList<NumberRegionLookup.PrefixRange> {
        private static final long serialVersionUID = 1L;

        Ranges370() {
            // The higher span comes first, so the list is not in ascending order.
            add(new NumberRegionLookup.PrefixRange("9935-9939", 714));
            add(new NumberRegionLookup.PrefixRange("9930-9934", 717));
            // Together these five entries cover 9700-9709 once each: 9700, 9701, 9703 and
            // 9705-9709 give 865, while 9702 and 9704 give 866.
            add(new NumberRegionLookup.PrefixRange("9700-9701", 865));
            add(new NumberRegionLookup.PrefixRange("9703", 865));
            add(new NumberRegionLookup.PrefixRange("9705-9709", 865));
            add(new NumberRegionLookup.PrefixRange("9702", 866));
            add(new NumberRegionLookup.PrefixRange("9704", 866));
        }
    }

    /**
     * Prefix ranges under the "380" key; the two five-value spans are adjacent and do not overlap.
     */
    class Ranges380 extends ArrayList<NumberRegionLookup.PrefixRange> {
        private static final long serialVersionUID = 1L;

        Ranges380() {
            // 9980-9984 gives 710 and 9985-9989 gives 706, so the 998x block is fully covered.
            add(new NumberRegionLookup.PrefixRange("9980-9984", 710));
            add(new NumberRegionLookup.PrefixRange("9985-9989", 706));
        }
    }

    /**
     * Prefix ranges under the "390" key. The 972x block alternates between two values. The 3670,
     * 4670, 4680 and 4880 blocks are each split into halves with different values.
     */
    class Ranges390 extends ArrayList<NumberRegionLookup.PrefixRange> {
        private static final long serialVersionUID = 1L;

        Ranges390() {
            // 9720-9729 is covered once: 9722 and 9724 give 866, and 9720, 9721, 9723 and
            // 9725-9729 give 865.
            add(new NumberRegionLookup.PrefixRange("9722", 866));
            add(new NumberRegionLookup.PrefixRange("9724", 866));
            add(new NumberRegionLookup.PrefixRange("9720-9721", 865));
            add(new NumberRegionLookup.PrefixRange("9723", 865));
            add(new NumberRegionLookup.PrefixRange("9725-9729", 865));
            // Each four-digit block is split into halves: 3670-3674 gives 288 and 3675-3679 gives
            // 297, 4670-4674 gives 288 and 4675-4679 gives 297, 4680-4684 gives 298 and 4685-4689
            // gives 291, and 4880-4884 gives 298 and 4885-4889 gives 291.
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
}
