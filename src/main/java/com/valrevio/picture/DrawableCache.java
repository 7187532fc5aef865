package com.valrevio.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.util.DisplayUtil;

import java.io.File;

/**
 * The images decoded for YTImageViews, by source (address or path) and size, up to a memory budget.
 * An image is decoded from its file no larger than the size it is shown at.
 */
public class DrawableCache {

    private static final DrawableCache INSTANCE = new DrawableCache();

    private final LruCache<String, ImageDrawable> cache = new LruCache<String, ImageDrawable>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, ImageDrawable value) {
            return value.getBitmap().getByteCount();
        }
    };

    public static DrawableCache getInstance() {
        return INSTANCE;
    }

    private static String keyOf(String source, ImageConfig config) {
        return source + "@" + config.getWidth() + "x" + config.getHeight() + "/" + config.getFormat();
    }

    /**
     * The image of the address: the one decoded before, or decoded from path; null when there is
     * neither (path null: only what was decoded before).
     */
    public ImageDrawable getDrawableByURL(String url, String path, ImageConfig config) {
        ImageDrawable drawable = cache.get(keyOf(url, config));
        if (drawable == null && path != null) {
            drawable = decode(path, config);
            if (drawable != null) {
                cache.put(keyOf(url, config), drawable);
            }
        }
        return drawable;
    }

    public ImageDrawable getDrawableByPath(String path, ImageConfig config) {
        return getDrawableByURL(path, path, config);
    }

    private static ImageDrawable decode(String path, ImageConfig config) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config.getFormat();
        options.inSampleSize = config.getWidth() > 0 && config.getHeight() > 0
                ? DisplayUtil.sampleSize(bounds.outWidth, bounds.outHeight, config.getWidth(), config.getHeight()) : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new ImageDrawable(AndroidBase.getBaseContext().getResources(), bitmap);
    }
}
