/*
 * Formats a byte count as a value with three decimals in B, KB, MB or GB, stepping by 1024.
 */
package com.calrorix;

import android.annotation.SuppressLint;

public class FileSizeFormatter {

    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        if (size < 0) {
            // A negative size returns a message string instead of throwing.
            return "shouldn't be less than zero!";
        } else if (size < 1024) {
            return String.format("%.3fB", (double) size);
        } else if (size < 1024 * 1024) {
            // Example: 1536 gives 1536 / 1024.0 = 1.5, printed as "1.500KB". The default locale
            // decides the decimal separator.
            return String.format("%.3fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.3fMB", size / 1048576.0);
        } else {
            return String.format("%.3fGB", size / 1073741824.0);
        }
    }

}
