package com.valrevio.utils;

import android.os.Build;

/**
 * What the device's Android version allows.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Whether the device runs Jelly Bean (API 16) or later.
     */
    public static boolean jellyBean_16Up() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
