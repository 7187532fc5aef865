/* Stand-in for com.systembar.tint.TintManager (not served): SystemBarTintManager (served) under this name, with the constructor the app calls. */
package com.systembar.tint;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class TintManager extends SystemBarTintManager {
    public TintManager(Activity activity) {
        super(activity);
    }
}
