package com.valrevio.kdtk.util;

/**
 * Another name for {@link DrawableUtil}, the same members.
 */
public class DrawableUtils extends DrawableUtil {

    private DrawableUtils() {
    }
}
