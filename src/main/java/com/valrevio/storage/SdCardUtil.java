package com.valrevio.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds the external SD card: the storage beside the device's primary external storage (which is
 * usually built in), e.g. a removable card.
 */
public class SdCardUtil {

    /**
     * Environment variable in which older Android versions list the secondary storages, separated
     * by ':'.
     */
    static final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";

    private SdCardUtil() {
    }

    /**
     * The root of the external SD card, from the app's files folders on each storage (API 19 and
     * later): the first one that is not on the primary storage, with the app's own part
     * ("/Android/data/...") cut off. null when the device has no card or it is not mounted.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getExternalSdCardPathApi19(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return null;
        }
        String primary = primaryPath();
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                // a storage that is not mounted
                continue;
            }
            String root = storageRoot(dir.getAbsolutePath());
            if (root == null || root.equals(primary)) {
                continue;
            }
            if (Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(dir))) {
                return root;
            }
        }
        return null;
    }

    /**
     * The root of the external SD card before API 19: the first existing folder named in
     * SECONDARY_STORAGE, else the first mounted vfat/sdcard file system in /proc/mounts other than
     * the primary storage. null when none is found.
     */
    public static String getExternalSdCardPath() {
        String primary = primaryPath();
        String secondary = System.getenv(ENV_SECONDARY_STORAGE);
        if (!TextUtils.isEmpty(secondary)) {
            for (String path : secondary.split(":")) {
                File dir = new File(path);
                if (!path.equals(primary) && dir.isDirectory() && dir.canRead()) {
                    return dir.getAbsolutePath();
                }
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                // device mount-point type options ...
                String[] parts = line.split("\\s+");
                if (parts.length < 3) {
                    continue;
                }
                String mountPoint = parts[1];
                String type = parts[2];
                boolean cardLike = "vfat".equals(type) || "exfat".equals(type) || "sdcardfs".equals(type)
                        || mountPoint.toLowerCase().contains("sdcard") || mountPoint.toLowerCase().contains("extsd");
                if (!cardLike || mountPoint.equals(primary) || mountPoint.contains("asec")
                        || mountPoint.contains("obb") || mountPoint.contains("secure")) {
                    continue;
                }
                File dir = new File(mountPoint);
                if (dir.isDirectory() && dir.canRead()) {
                    return dir.getAbsolutePath();
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        return null;
    }

    private static String primaryPath() {
        File primary = Environment.getExternalStorageDirectory();
        return primary == null ? null : primary.getAbsolutePath();
    }

    /**
     * "/storage/1234-5678/Android/data/pkg/files" gives "/storage/1234-5678"; a path without the
     * app's part gives itself.
     */
    static String storageRoot(String appFilesPath) {
        int index = appFilesPath.indexOf("/Android/data/");
        if (index > 0) {
            return appFilesPath.substring(0, index);
        }
        return appFilesPath;
    }
}
