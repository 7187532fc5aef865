package com.valrevio.palette;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v7.graphics.Palette;

/**
 * Picks the colour a cover image is shown on: the dark muted swatch of the image (else its dark
 * vibrant swatch, else a dark grey), dark so that the white buttons on it show and the cover stands
 * out from it. The colour is worked out off the UI thread and handed to the callback on the UI
 * thread. Colours are kept per key (e.g. the cover's address), so the same image is not worked out
 * twice.
 */
public class PaletteHelper {

    /**
     * The colour when the image gives none.
     */
    public static final int DEFAULT_SWATCH_COLOR = 0xff4a4a4a;

    private static final LruCache<String, Integer> COLOR_CACHE = new LruCache<String, Integer>(64);

    /**
     * The colour worked out earlier for the key, or null.
     */
    public static Integer getCachedSwatchColor(String key) {
        return key == null ? null : COLOR_CACHE.get(key);
    }

    /**
     * Hands the swatch colour of the bitmap to the callback. A colour kept for the key is handed on
     * at once; a null bitmap gives DEFAULT_SWATCH_COLOR.
     */
    public void getPaletteSwatchColor(final String key, Bitmap bitmap, final PaletteCallback callback) {
        Integer cached = getCachedSwatchColor(key);
        if (cached != null) {
            if (callback != null) {
                callback.onPaletteSwatchColorLoaded(cached);
            }
            return;
        }
        if (bitmap == null) {
            if (callback != null) {
                callback.onPaletteSwatchColorLoaded(DEFAULT_SWATCH_COLOR);
            }
            return;
        }
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int color = pickColor(palette);
                if (key != null) {
                    COLOR_CACHE.put(key, color);
                }
                if (callback != null) {
                    callback.onPaletteSwatchColorLoaded(color);
                }
            }
        });
    }

    static int pickColor(Palette palette) {
        if (palette == null) {
            return DEFAULT_SWATCH_COLOR;
        }
        Palette.Swatch swatch = palette.getDarkMutedSwatch();
        if (swatch == null) {
            swatch = palette.getDarkVibrantSwatch();
        }
        return swatch != null ? (0xff000000 | swatch.getRgb()) : DEFAULT_SWATCH_COLOR;
    }

    public interface PaletteCallback {
        void onPaletteSwatchColorLoaded(int swatchColor);
    }
}
