/* Stand-in for Vuforia's CameraDevice (not served): only the members the app calls. Vuforia holds no camera here, so the torch is never switched. */
package com.qualcomm.vuforia;

public class CameraDevice {
    private static final CameraDevice INSTANCE = new CameraDevice();

    private CameraDevice() {
    }

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    /** The camera to open. */
    public static final class CAMERA_DIRECTION {
        public static final int CAMERA_DIRECTION_DEFAULT = 0;
    }

    /** False: there is no camera to open. */
    public boolean init(int direction) {
        return false;
    }

    public boolean start() {
        return false;
    }

    public boolean stop() {
        return true;
    }

    public boolean deinit() {
        return true;
    }

    /** False: no camera is open, so the torch mode was not set. */
    public boolean setFlashTorchMode(boolean on) {
        return false;
    }
}
