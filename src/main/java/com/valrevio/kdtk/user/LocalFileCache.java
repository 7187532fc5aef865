package com.valrevio.kdtk.user;

import com.valrevio.base.tool.Util;
import com.valrevio.kdtk.util.AppPaths;

import java.io.File;

/**
 * Audio downloaded for offline playing, by its url. A finished download is the file named after
 * the url's last path segment in the download folder; while it downloads it carries the suffix
 * ".tmp".
 */
public class LocalFileCache {

    static final String UNFINISHED_SUFFIX = ".tmp";

    private static volatile LocalFileCache instance;

    private LocalFileCache() {
    }

    public static LocalFileCache getInstance() {
        if (instance == null) {
            synchronized (LocalFileCache.class) {
                if (instance == null) {
                    instance = new LocalFileCache();
                }
            }
        }
        return instance;
    }

    private static File completeFile(String url) {
        return new File(AppPaths.DOWNLOAD_DIR, Util.getFileFromUrlString(url));
    }

    /**
     * Whether the url's download has finished.
     */
    public boolean isExistLocalCompleteFile(String url) {
        if (url == null) {
            return false;
        }
        File file = completeFile(url);
        return file.isFile() && file.length() > 0;
    }

    /**
     * What to play for the url: the finished file, else the part downloaded so far, else the url
     * itself.
     */
    public String getDataSource(String url) {
        if (url == null) {
            return null;
        }
        File complete = completeFile(url);
        if (complete.isFile()) {
            return complete.getAbsolutePath();
        }
        File part = new File(complete.getAbsolutePath() + UNFINISHED_SUFFIX);
        if (part.isFile()) {
            return part.getAbsolutePath();
        }
        return url;
    }
}
