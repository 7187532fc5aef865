package com.valrevio.device;

import android.os.Build;

/**
 * What the device's system can do for the app's screens.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * Whether a screen may lay itself out under the status bar
     * (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, Android 4.1 and later).
     */
    public static boolean supportsLayoutFullscreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
