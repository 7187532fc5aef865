package com.valrevio.kdtk.util;

/**
 * Another name for {@link CollectionUtil}, the same checks.
 */
public class ListUtils extends CollectionUtil {

    private ListUtils() {
    }
}
