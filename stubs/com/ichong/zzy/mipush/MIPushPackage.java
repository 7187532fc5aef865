/*
 * Stand-in for the Xiaomi push RN module's MIPushPackage (RN community module, not served):
 * a no-argument ReactPackage with no native modules and no views, and the static reInitPush(Activity)
 * that the RN shell calls once a permission is granted. There is no push service here, so nothing is
 * registered again.
 */
package com.ichong.zzy.mipush;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class MIPushPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /** Re-registers the device for push; without a push service there is nothing to register. */
    public static void reInitPush(Activity activity) {
    }
}
