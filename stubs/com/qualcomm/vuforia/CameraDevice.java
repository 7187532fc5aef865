/* Stand-in for Vuforia's CameraDevice (not served): only the members the app calls. Vuforia holds no camera here, so the torch is never switched. */
package com.qualcomm.vuforia;

public class CameraDevice {
    private static final CameraDevice INSTANCE = new CameraDevice();

    private CameraDevice() {
    }

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    /** False: no camera is open, so the torch mode was not set. */
    public boolean setFlashTorchMode(boolean on) {
        return false;
    }
}
