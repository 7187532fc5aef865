package com.valrevio.kdtk.util;

/**
 * Another name for {@link ImageLoader}, the same members.
 */
public class ImageLoader2 extends ImageLoader {

    private ImageLoader2() {
    }
}
