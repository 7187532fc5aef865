/*
 * Registers the app's own native code with React Native: five view managers for custom UI
 * components and eight native modules, each module built with the bridge's
 * ReactApplicationContext. Every call creates new instances. MainApplication places this package
 * in its package list.
 */
package cn.valnevel.saas;

import cn.valnevel.saas.dataMigration.MigrateSQLiteModule;
import cn.valnevel.saas.mediaplayer.ReactKSYVideoViewManager;
import cn.valnevel.saas.util.BKLFileHelper;
import cn.valnevel.saas.util.BKLNativeHelper;
import cn.valnevel.saas.util.CrashHandler;
import cn.valnevel.saas.util.ImageColorManager;
import cn.valnevel.saas.util.MTAChannelHelper;
import cn.valnevel.saas.util.OrientationListener;
import cn.valnevel.saas.view.ScaleImageViewManager;
import cn.valnevel.saas.view.TransformViewManager;
import cn.valnevel.saas.view.VideoSeekBarViewManager;
import cn.valnevel.saas.view.YTProgressHUDModule;
import cn.valnevel.saas.webview.ReactWebViewManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class SaasReactPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Arrays.asList over an array gives a fixed-size list, so adding or removing a manager
        // means editing this array.
        return Arrays.asList(new ViewManager[]{new VideoSeekBarViewManager(),
                new ReactKSYVideoViewManager(),
                new ScaleImageViewManager(),
                new TransformViewManager(),
                new ReactWebViewManager()});
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each module receives the same reactContext the bridge passed in. A new module must be
        // added to this array to be reachable from JavaScript.
        return Arrays.asList(new NativeModule[]{
                new BKLFileHelper(reactContext),
                new YTProgressHUDModule(reactContext),
                new ImageColorManager(reactContext),
                new OrientationListener(reactContext),
                new BKLNativeHelper(reactContext),
                new MigrateSQLiteModule(reactContext),
                new MTAChannelHelper(reactContext),
                new CrashHandler(reactContext)
        });
    }

}
