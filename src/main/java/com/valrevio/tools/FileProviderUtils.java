package com.valrevio.tools;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.valrevio.base.application.AndroidBase;

import java.io.File;

/**
 * Content addresses for the app's files, to hand them to other apps (the installer): through the
 * app's FileProvider, whose authority is the package name + ".fileprovider" (declared in the
 * manifest).
 */
public class FileProviderUtils {

    private FileProviderUtils() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(File file) {
        Context context = AndroidBase.getBaseContext();
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
