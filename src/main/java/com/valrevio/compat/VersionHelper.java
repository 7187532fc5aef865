package com.valrevio.compat;

import android.os.Build;

/**
 * Which Android version the device runs.
 */
public final class VersionHelper {

    private VersionHelper() {
    }

    /**
     * Android 4.1 (API 16) or later.
     */
    public static boolean jellyBean_16Up() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Android 6.0 (API 23) or later.
     */
    public static boolean isM_23Up() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
