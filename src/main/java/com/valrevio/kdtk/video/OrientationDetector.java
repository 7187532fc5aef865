package com.valrevio.kdtk.video;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Watches which side of the device points up (from the sensor, whatever the screen's orientation)
 * and tells its listener when that side changes, so a player screen can follow the device into
 * landscape and back. TOP is the device held upright (about 0°), LEFT its left edge up (turned
 * clockwise, about 90°: the screen would be reverse landscape), BOTTOM upside down (about 180°),
 * RIGHT its right edge up (turned anticlockwise, about 270°: landscape). A side counts once the
 * device is within 30° of it, so small wobbles between two sides don't report back and forth;
 * a device lying flat reports nothing.
 */
public class OrientationDetector extends OrientationEventListener {

    public enum OrientationSide {
        TOP, LEFT, BOTTOM, RIGHT
    }

    public interface OrientationListener {
        void onOrientationChanged(OrientationSide orientationSide);
    }

    /**
     * How close (degrees) to a side the device must be for it to count.
     */
    private static final int TOLERANCE = 30;

    private OrientationListener listener;
    private OrientationSide currentSide;

    public OrientationDetector(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

    /**
     * The side last reported, or null before the first.
     */
    public OrientationSide getCurrentSide() {
        return currentSide;
    }

    @Override
    public void enable() {
        // Starts afresh, so the first reading after enabling is reported.
        currentSide = null;
        if (canDetectOrientation()) {
            super.enable();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        OrientationSide side = sideOf(orientation);
        if (side == null || side == currentSide) {
            return;
        }
        currentSide = side;
        if (listener != null) {
            listener.onOrientationChanged(side);
        }
    }

    /**
     * The side for a sensor angle, or null when the angle is unknown (flat) or between sides.
     */
    static OrientationSide sideOf(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN || orientation < 0) {
            return null;
        }
        int degrees = orientation % 360;
        if (degrees <= TOLERANCE || degrees >= 360 - TOLERANCE) {
            return OrientationSide.TOP;
        }
        if (Math.abs(degrees - 90) <= TOLERANCE) {
            return OrientationSide.LEFT;
        }
        if (Math.abs(degrees - 180) <= TOLERANCE) {
            return OrientationSide.BOTTOM;
        }
        if (Math.abs(degrees - 270) <= TOLERANCE) {
            return OrientationSide.RIGHT;
        }
        return null;
    }
}
