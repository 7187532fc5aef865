/*
 * Formats a byte count by dividing by 1024 per unit and stopping at the first unit whose value is
 * below 1024.
 */
package com.valrevio.kdtk.util;

import java.math.BigDecimal;

public class FileSizeUtils {

    private FileSizeUtils() {
    }

    /**
     * A byte count in the largest fitting unit with two decimals, e.g. "1.50GB", "512.00KB",
     * "10B".
     */
    public static String getFormatSize(long size) {
        double kb = size / 1024d;
        // Negative sizes also land here.
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024d;
        if (mb < 1) {
            return round(kb) + "KB";
        }
        double gb = mb / 1024d;
        if (gb < 1) {
            return round(mb) + "MB";
        }
        double tb = gb / 1024d;
        if (tb < 1) {
            return round(gb) + "GB";
        }
        return round(tb) + "TB";
    }

    private static String round(double value) {
        // Rounds half up to two places, e.g. 1536 bytes gives 1.5 KB, shown as "1.50".
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
