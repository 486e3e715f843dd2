package com.calrorix;

/**
 * The states and their cities that indian_num_segment.dat points at: a segment's code is
 * state index * 512 + city index (511 for none).
 */
public class IndianRegionData {
    public static final String[] STATES = {
            "Delhi", "Maharashtra", "Karnataka", "Tamil Nadu", "West Bengal", "Uttar Pradesh"
    };

    public static final String[][] CITIES = {
            {"New Delhi"}, {"Mumbai"}, {"Bengaluru"}, {"Chennai"}, {"Kolkata"}, {}
    };
}
