package com.valrevio.file;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.valrevio.base.application.AndroidBase;

import java.io.File;

/**
 * The address under which another app (the camera) may write or read one of the app's files: a
 * content:// address of the app's file provider ("<package>.fileprovider") from Android 7.0 on,
 * where file:// addresses may not leave the app, and the file:// address before.
 */
public class FileUriUtil {

    private FileUriUtil() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(File file) {
        return getUriForFile(AndroidBase.getBaseContext(), file);
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24 && context != null) {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        }
        return Uri.fromFile(file);
    }
}
