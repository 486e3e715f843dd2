package com.calrorix;

import android.util.SparseArray;

/**
 * Area code (without the leading 0) to its place: {{province}, {city indexes}}, built from
 * CityCodeMap so the two always agree. A key p * 32 + 31 is index 31 of province p + 1. A code
 * shared across provinces keeps the province of its regular entries; the index-31 entries only
 * fill codes no regular entry has.
 */
public class AreaCodeTable extends SparseArray<int[][]> {
    public AreaCodeTable() {
        CityCodeMap cities = new CityCodeMap();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < cities.size(); i++) {
                int key = cities.keyAt(i);
                boolean special = key % 32 == 31;
                if (special != (pass == 1)) {
                    continue;
                }
                add(cities.valueAt(i), special ? key / 32 + 1 : key / 32, key % 32);
            }
        }
    }

    private void add(int code, int province, int city) {
        int[][] place = get(code);
        if (place == null) {
            put(code, new int[][]{{province}, {city}});
        } else if (place[0][0] == province) {
            int[] more = java.util.Arrays.copyOf(place[1], place[1].length + 1);
            more[place[1].length] = city;
            place[1] = more;
        }
    }
}
