package com.calrorix.sdk.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calrorix.IndianRegionData;
import com.calrorix.android.contacts.common.util.AssetsHelper;
import com.calrorix.sdk.yellow.util.SdkSharedPrefs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Resolves an Indian number's first four digits to a state and city, using a packed data file
 * copied from assets into the app's files directory.
 */
public class IndianHomeLocation {
    private static File dataDir;

    public static void init(Context context) {
        dataDir = context.getFilesDir();
        // The copy runs once; the flag is set afterwards so later calls skip it.
        if (!SdkSharedPrefs.isIndianSegmentDataLoaded(context)) {
            AssetsHelper.moveAssetsFile(context, "indian_num_segment.dat", context.getFilesDir().getAbsolutePath());
            SdkSharedPrefs.setIndianSegmentDataLoaded(context, true);
        }
    }

    /**
     * Returns "" when nothing matches, otherwise "state, city", or just the state when the city is
     * empty.
     */
    public static String get(String phone) {
        Pair<String, String> retPair = getStateCity(phone);
        if (retPair == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(retPair.first);
        if (!TextUtils.isEmpty(retPair.second)) {
            builder.append(", ");
            builder.append(retPair.second);
        }
        return builder.toString();
    }

    public static Pair<String, String> getStateCity(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        if (dataDir == null) {
            if (phone.length() < 10) {
                return null;
            }
        }
        // Prefixes start at 1000: "9876..." gives index 8876, which is read from record 4438, high
        // half. A number without four leading digits, or a prefix below 1000, gives null.
        if (phone.length() < 4 || !TextUtils.isDigitsOnly(phone.substring(0, 4))) {
            return null;
        }
        int id = Integer.parseInt(phone.substring(0, 4));
        int index = id - 1000;
        if (index < 0) {
            return null;
        }
        try {
            int rawValue = readSegmentRecord(index / 2);
            // 1073741823 means the data file is missing
            if (rawValue != 1073741823) {
                // Each record holds two 15-bit entries: even indices in the high bits, odd in the low bits
                if (index % 2 == 0) {
                    // The mask keeps bits 15 to 29, and the shift moves them down into a 15-bit
                    // value.
                    rawValue = (rawValue & 1073709056) >> 15;
                } else {
                    rawValue &= 32767;
                }
                // 32767 marks a segment without a known location
                if (rawValue != 32767) {
                    return decodeSegment(rawValue);
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    // The upper bits select the state, the lower 9 bits the city (511 = no city)
    private static Pair<String, String> decodeSegment(int code) {
        // Example: 1030 = 2 * 512 + 6 gives province 2, city 6.
        int city = 511 & code;
        int province = (code - city) >> 9;
        if (city == 511) {
            return Pair.create(IndianRegionData.STATES[province], "");
        }
        return Pair.create(IndianRegionData.STATES[province], IndianRegionData.CITIES[province][city]);
    }

    private static int readSegmentRecord(int index) throws IOException {
        File dataFile = new File(dataDir, "indian_num_segment.dat");
        if (!dataFile.exists()) {
            return 1073741823;
        }
        // The file is opened and closed on every lookup.
        RandomAccessFile file = new RandomAccessFile(dataFile, "r");
        try {
            // Records are 4-byte big-endian ints. Reading past the end throws EOFException, which
            // the caller catches.
            file.seek((long) (index * 4));
            return file.readInt();
        } finally {
            file.close();
        }
    }
}
