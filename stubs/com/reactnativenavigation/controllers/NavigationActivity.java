/* Stand-in for react-native-navigation v1's controllers.NavigationActivity (not served): the RN shell names only its class. */
package com.reactnativenavigation.controllers;

import android.app.Activity;

public class NavigationActivity extends Activity {
}
