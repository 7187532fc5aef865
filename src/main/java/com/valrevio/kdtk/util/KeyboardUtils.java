package com.valrevio.kdtk.util;

/**
 * Another name for {@link UiUtils}, the same members.
 */
public class KeyboardUtils extends UiUtils {

    private KeyboardUtils() {
    }
}
