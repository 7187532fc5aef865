package com.valrevio.kdtk.util;

/**
 * Another name for {@link UiUtils}, the same members.
 */
public class DisplayTimeUtils extends UiUtils {

    private DisplayTimeUtils() {
    }
}
