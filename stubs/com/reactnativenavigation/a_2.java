/* Stand-in for react-native-navigation v1's obfuscated a_2 (not served): its static application Context field a, set by NavigationApplication.onCreate(). */
package com.reactnativenavigation;

import android.content.Context;

public class a_2 {
    public static Context a;

    private a_2() {
    }
}
