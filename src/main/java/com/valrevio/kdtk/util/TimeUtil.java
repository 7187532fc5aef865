package com.valrevio.kdtk.util;

import com.valrevio.base.tool.Logger;

import java.io.File;

public class TimeUtil {

    private static final String TAG = "TimeUtil";

    /**
     * Suffix of a download that was not finished.
     */
    private static final String UNFINISHED_SUFFIX = ".tmp";

    private TimeUtil() {
    }

    /**
     * The time since start (a System.currentTimeMillis value), e.g. "35ms", for logs.
     */
    public static String costTime(long start) {
        return (System.currentTimeMillis() - start) + "ms";
    }

    /**
     * Removes what unfinished offline downloads of older versions left in the download folder.
     * Returns false when some file could not be deleted.
     */
    public static boolean deleteDirtyOffline() {
        return deleteUnfinished(new File(AppPaths.DOWNLOAD_DIR));
    }

    private static boolean deleteUnfinished(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        boolean ok = true;
        for (File file : files) {
            if (file.isDirectory()) {
                ok &= deleteUnfinished(file);
            } else if (file.getName().endsWith(UNFINISHED_SUFFIX) && !file.delete()) {
                Logger.w(TAG, "cannot delete " + file);
                ok = false;
            }
        }
        return ok;
    }
}
