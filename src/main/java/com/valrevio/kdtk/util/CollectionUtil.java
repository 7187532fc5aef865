package com.valrevio.kdtk.util;

import java.util.Collection;

public class CollectionUtil {

    protected CollectionUtil() {
    }

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
