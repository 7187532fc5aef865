package com.valrevio.file;

import android.net.Uri;
import android.os.Build;

import com.valrevio.tools.FileProviderUtils;

import java.io.File;
import java.io.IOException;

/**
 * Small file tasks of the screens that take photos.
 */
public class FileHelper {

    private FileHelper() {
    }

    /**
     * Deletes the file at the path; false when there was none or it stayed.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Makes the file (and its folder) when it is not there; true when it exists afterwards.
     */
    public static boolean createNewFile(File file) throws IOException {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot make folder " + parent);
        }
        return file.createNewFile() || file.exists();
    }

    /**
     * An address of the file that another app (the camera) may write to: through the app's
     * FileProvider from Android 7 on, a file address before.
     */
    public static Uri getUriForFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProviderUtils.getUriForFile(file);
        }
        return Uri.fromFile(file);
    }
}
