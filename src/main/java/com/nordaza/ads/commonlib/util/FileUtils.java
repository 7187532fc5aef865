package com.nordaza.ads.commonlib.util;

import android.content.Context;

import java.io.File;

/**
 * SDK 缓存目录。下载的视频、图片都放在应用缓存目录下的 nordaza_ads 里。
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The SDK's cache directory, made on demand: "nordaza_ads" in the app's cache directory (in
     * the JVM's temporary directory before AdServices.init has given a context). Video files and
     * the logos the video players read (named after the hash of the URL path) live here.
     */
    public static String getCacheDirectory() {
        Context context = AdUtils.appContext;
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "nordaza_ads");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The in-stream player's name for the same directory as getCacheDirectory.
     */
    public static String getDirPath() {
        return getCacheDirectory();
    }

    /**
     * Images of native and splash ads, named url.hashCode() + ".png".
     */
    public static String getImageCacheDir() {
        File dir = new File(getCacheDirectory(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
