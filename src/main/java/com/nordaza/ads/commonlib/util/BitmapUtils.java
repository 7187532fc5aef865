package com.nordaza.ads.commonlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * 图片加载：SDK 自带的图标来自 assets，广告素材来自缓存目录。
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * An icon shipped with the SDK: the asset of that name (".png" is added to a name without an
     * extension), else a drawable resource of the name without extension. Null when neither
     * exists.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        String fileName = name.indexOf('.') < 0 ? name + ".png" : name;
        Bitmap bitmap = loadAssetBitmap(context, fileName);
        if (bitmap == null) {
            String resName = fileName.substring(0, fileName.lastIndexOf('.'));
            int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
        }
        if (bitmap == null) {
            Logger2.debug("loadBitmap " + name + " not found");
        }
        return bitmap;
    }

    /**
     * A file of the cache directory, or null when it is missing or can't be decoded.
     */
    public static Bitmap loadBitmap(Context context, String dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            Logger2.debug("loadBitmap " + file + " not existed");
            return null;
        }
        return decodeBitmap(file.getAbsolutePath(), -1, -1);
    }

    /**
     * The video player's name for loadBitmap(context, dir, name).
     */
    public static Bitmap loadFileBitmap(Context context, String dir, String name) {
        return loadBitmap(context, dir, name);
    }

    /**
     * An asset image, or null when there is none.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Decodes a file, scaled down by a power of two so that it is not much larger than width x
     * height. Sizes of 0 or less decode the full image.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable t) {
            Logger2.error("decodeBitmap " + path + " " + t);
            return null;
        }
    }

    /**
     * {width, height} of an image file, or null when it can't be read.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }
}
