/*
 * Registers a single native module with React Native. Each call to createNativeModules builds a
 * new RNValrevioImageCropperModule bound to the given context, and the package adds no view
 * managers.
 */
package cn.valnevel.rn.imagecropper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImageCropperPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RNValrevioImageCropperModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list, so this package adds no native UI components.
        return Collections.emptyList();
    }

}
