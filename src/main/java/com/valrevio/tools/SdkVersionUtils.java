package com.valrevio.tools;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class SdkVersionUtils {

    private SdkVersionUtils() {
    }

    /**
     * Android 7.0 (API 24) or later, where a file is handed to another app only through a content
     * address (FileProviderUtils).
     */
    public static boolean isN_24UP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
