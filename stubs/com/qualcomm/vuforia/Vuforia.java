/*
 * Stand-in for Vuforia's engine entry (com.qualcomm.vuforia.Vuforia; the AR engine runs on a device
 * with its native library and is not served): only the members the app calls. Starting it always
 * succeeds at once; it holds no camera and recognises nothing (see State).
 */
package com.qualcomm.vuforia;

import android.app.Activity;

public class Vuforia {

    public static final int GL_20 = 2;

    private Vuforia() {
    }

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
    }

    /** The start's progress: 100, started. */
    public static int init() {
        return 100;
    }

    public static void deinit() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
