package com.valrevio.kdtk.util;

/**
 * Another name for {@link DensityUtil}, the same conversions.
 */
public class DisplayUtils extends DensityUtil {

    private DisplayUtils() {
    }
}
