package com.valrevio.common.glide;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Glide model for an image whose bytes come from a stream the app opens itself (registered in
 * SimpleGlideModule with InputStreamFactory). getId() names the image for Glide's caches.
 */
public abstract class ImageStreamLoader {

    public abstract String getId();

    public abstract InputStream openStream() throws IOException;
}
