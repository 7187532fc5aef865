/*
 * Stand-in for react-native-navigation v1's controllers.SplashActivity (not served): only what the RN
 * shell's MainActivity uses. onCreate shows the subclass's splash layout; the library's start of the
 * JS app and its hand-over to NavigationActivity are not here.
 */
package com.reactnativenavigation.controllers;

import android.app.Activity;
import android.os.Bundle;

public abstract class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getSplashLayout();
        if (layout != 0) {
            setContentView(layout);
        }
    }

    /** The splash screen's layout resource; 0 shows none. */
    public int getSplashLayout() {
        return 0;
    }
}
