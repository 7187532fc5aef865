package com.valrevio.permission;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Run-time permissions (Android 6.0 and later ask the user for dangerous permissions while the app
 * runs; earlier versions grant them at install).
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * True when this device asks for permissions at run time (Android 6.0, API 23, and later).
     */
    public static boolean isRequestPermissionRunTime() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the permission in this context.
     */
    public static int checkPermissionGrant(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
