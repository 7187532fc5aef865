/*
 * Bridge module that follows the device's physical rotation. When JavaScript has turned auto
 * orientation on and AppEnv reports rotation enabled, it requests the matching screen orientation
 * from the current Activity. An OrientationEventListener created and enabled in the constructor
 * sorts angle readings into bands. localOrientation remembers the last band, so an orientation is
 * requested only on a change. The listener is disabled when the bridge instance is destroyed.
 * JavaScript can also lock portrait or sensor landscape directly and ask for the current
 * orientation and device name.
 */
package cn.valnevel.saas.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

public class OrientationListener extends ReactContextBaseJavaModule {
    /**
     * Last band seen, UNKNOWN until the first reading that passes the checks below.
     */
    private Orientation localOrientation = Orientation.UNKNOWN;

    /**
     * False by default, so no rotation is followed until JavaScript enables it.
     */
    private boolean autoOrientationEnable;

    private OrientationEventListener orientationEventListener;

    public OrientationListener(ReactApplicationContext reactContext) {
        super(reactContext);

        orientationEventListener = new OrientationEventListener(reactContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // While either check fails, readings are dropped entirely and localOrientation
                // keeps its old value.
                if (!OrientationListener.this.autoOrientationEnable || !AppEnv.isScreenRotationEnabled(getContext())) {
                    return;
                }
                // Bands are 0-30 and 330-360 TOP, 61-120 LEFT, 121-225 BOTTOM and 241-309 RIGHT.
                // Readings in the gaps, and -1 for a flat device, change nothing, so a small
                // wobble at a boundary does not flip the screen.
                if ((orientation >= 0 && orientation <= 30) || (orientation >= 330 && orientation <= 360)) {
                    // Portrait is requested only when coming back from a landscape band, so
                    // starting upright or returning from BOTTOM makes no request.
                    if (localOrientation != Orientation.TOP && (localOrientation == Orientation.LEFT || localOrientation == Orientation.RIGHT)) {
                        nativeOrientationChange(Orientation.TOP);
                    }
                    localOrientation = Orientation.TOP;
                } else if (orientation > 60 && orientation <= 120) {
                    if (localOrientation != Orientation.LEFT) {
                        nativeOrientationChange(Orientation.LEFT);
                    }
                    localOrientation = Orientation.LEFT;
                } else if (orientation > 120 && orientation <= 225) {
                    if (localOrientation != Orientation.BOTTOM) {
                        // BOTTOM is recorded, but nativeOrientationChange has no branch for it, so
                        // no orientation is requested.
                        nativeOrientationChange(Orientation.BOTTOM);
                    }
                    localOrientation = Orientation.BOTTOM;
                } else if (orientation < 310 && orientation > 240) {
                    if (localOrientation != Orientation.RIGHT) {
                        nativeOrientationChange(Orientation.RIGHT);
                    }
                    localOrientation = Orientation.RIGHT;
                }
            }
        };

        // Enabled for the module's whole life, whatever autoOrientationEnable is.
        orientationEventListener.enable();
    }

    /**
     * Called when the React instance is torn down; disabling stops sensor updates.
     */
    public void onCatalystInstanceDestroy() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    @ReactMethod
    public void setAutoOrientationEnable(boolean enable){
        this.autoOrientationEnable = enable;
    }

    @ReactMethod
    public void lockToPortrait(){
        Activity currentActivity = this.getCurrentActivity();
        if (null == currentActivity){
            return;
        }
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @ReactMethod
    public void lockToLandscape(){
        Activity currentActivity = this.getCurrentActivity();
        if (null == currentActivity){
            return;
        }
        // Sensor landscape lets the screen follow either landscape side.
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 原生方向变化改变了
     * @param current 当前原生方向
     */
    private void nativeOrientationChange(Orientation current) {
        if (this.getCurrentActivity() == null) {
            return;
        }
        if (Orientation.LEFT == current) {
            // LEFT maps to reverse landscape and RIGHT to landscape, e.g. a reading of 90 gives
            // REVERSE_LANDSCAPE.
            this.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (Orientation.RIGHT == current) {
            this.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (Orientation.TOP == current) {
            this.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Avoids repeating the maker when the model already starts with it, e.g. maker with model
        // maker Phone gives Maker Phone, but with model Phone 2 gives Maker Phone 2.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character changes; the rest is kept as is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public String getName() {
        return OrientationListener.class.getSimpleName();
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        final Context context = this.getContext();
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();

        return constants;
    }

    @ReactMethod
    public void getOrientation(Callback callback) {
        WritableMap map = new WritableNativeMap();

        Resources resources = this.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Decided from the display size, not the sensor; a square display counts as LANDSCAPE.
        String orientation = metrics.widthPixels < metrics.heightPixels ? "PORTRAIT" : "LANDSCAPE";
        map.putString("orientation", orientation);
        map.putString("device", this.getDeviceName());

        // The callback gets one map with the orientation and device keys.
        callback.invoke(map);
    }

    private ReactApplicationContext getContext() {
        return this.getReactApplicationContext();
    }

    public enum Orientation {
        UNKNOWN, LEFT, TOP, RIGHT, BOTTOM
    }

}
