package com.valrevio.compat;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Android 4.1 (API 16, Jelly Bean) or later.
     */
    public static boolean jellyBean_16Up() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Android 7.0 (API 24, Nougat) or later.
     */
    public static boolean isN_24UP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
