package com.valrevio.kdtk.image;

import java.io.File;

/**
 * One image of the viewer: its address (a network address, a file:// address or a path).
 */
public class ImageItem {

    private final String url;

    public ImageItem(String url) {
        this.url = url;
    }

    /**
     * The address the image is loaded from.
     */
    public String getThumbnailUrl() {
        return url;
    }

    /**
     * What Glide loads: the file for a local image, else the address.
     */
    public Object getModel() {
        if (url == null) {
            return null;
        }
        if (url.startsWith("/")) {
            return new File(url);
        }
        if (url.startsWith("file://")) {
            return new File(url.substring("file://".length()));
        }
        return url;
    }
}
