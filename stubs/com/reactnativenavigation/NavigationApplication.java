/*
 * Stand-in for react-native-navigation v1's NavigationApplication (not served): only the members the
 * RN shell's MainApplication uses. It keeps the running application in `instance` (and in the
 * library's obfuscated a_2.a); the host that would start React Native from these settings is not here.
 */
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactPackage;

import java.util.List;

public abstract class NavigationApplication extends Application {

    public static NavigationApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        a_2.a = getApplicationContext();
    }

    public abstract boolean isDebug();

    public abstract List<ReactPackage> createAdditionalReactPackages();

    /** The JS entry module; "index" unless the application names another. */
    public String getJSMainModuleName() {
        return "index";
    }
}
