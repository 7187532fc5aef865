package com.valrevio.kdtk.util;

import android.os.Environment;

import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;

import java.io.File;

/**
 * The app's folders on external storage, and a few flags the whole process shares.
 */
public class AppPaths {

    /**
     * The app's own folder on external storage.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "zzm";

    /**
     * Cached files (posters, images); the settings screen can clear it.
     */
    public static final String CACHE_DIR = baseDir + File.separator + "cache";

    /**
     * Downloaded files (offline resources, update packages).
     */
    public static final String DOWNLOAD_DIR = baseDir + File.separator + "download";

    /**
     * The audio player screen's current mode (16 the play page, 17 the repeat page), kept for
     * the whole run.
     */
    public static int playMode;

    /**
     * Whether playing over the mobile network still has to be pointed out once in this run.
     */
    public static boolean showMobileDataTip = true;

    /**
     * Whether sharing earns points.
     */
    public static boolean sharePointEnabled = true;

    private AppPaths() {
    }

    /**
     * A release build (not a debug or development build).
     */
    public static boolean isReleaseVersion() {
        AppConfig config = BeanManager.getBean(AppConfig.class);
        return config != null && !config.isDebugVersion();
    }
}
