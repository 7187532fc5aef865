package com.valrevio.kdtk.util;

import android.content.Context;
import android.os.Environment;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.SharedPreferenceUtil;

import java.io.File;

/**
 * Where audio, lyrics, click-read books and note photos are kept. They live in the app's data
 * folder on the storage the user chose in the settings (the device's own storage unless an SD
 * card was picked); older versions kept click-read books and lyrics in AppPaths.baseDir.
 */
public class AudioPathUtil {

    /**
     * The chosen storage root, as the settings store it.
     */
    static final String KEY_STORAGE_DIR = "storageDir";

    private AudioPathUtil() {
    }

    private static String deviceStorage() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The storage root in use.
     */
    public static String getCurrentStoragePath() {
        Context context = AndroidBase.getBaseContext();
        return new SharedPreferenceUtil(context).getVal(KEY_STORAGE_DIR, deviceStorage());
    }

    /**
     * True when the storage in use is not the device's own (an SD card was chosen).
     */
    public static boolean isExternalSdcard() {
        return !new File(getCurrentStoragePath()).getAbsolutePath().equals(new File(deviceStorage()).getAbsolutePath());
    }

    /**
     * The app's data folder on the storage in use (Android/data/&lt;package&gt;).
     */
    public static String getExternalStorageAndroidDataPath() {
        String pkg = AndroidBase.getBaseContext().getPackageName();
        return getCurrentStoragePath() + File.separator + "Android" + File.separator + "data" + File.separator + pkg;
    }

    public static String getClickReadDir() {
        return getExternalStorageAndroidDataPath() + File.separator + "clickread";
    }

    /**
     * Pages and sounds of click-read books fetched while reading, not downloaded on purpose.
     */
    public static String getClickReadCacheDir() {
        return getExternalStorageAndroidDataPath() + File.separator + "clickread_cache";
    }

    public static String getClickReadOldDir() {
        return AppPaths.baseDir + File.separator + "clickread";
    }

    public static String getAudioLrcDir() {
        return getExternalStorageAndroidDataPath() + File.separator + "lrc";
    }

    public static String getAudioLrcOldDir() {
        return AppPaths.baseDir + File.separator + "lrc";
    }

    /**
     * Photos taken for notes; made when missing.
     */
    public static String getNotePath() {
        File dir = new File(getExternalStorageAndroidDataPath() + File.separator + "note");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
