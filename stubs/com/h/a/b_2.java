/* Stand-in: SystemBarTint's SystemBarTintManager under the obfuscated name the app's code uses (a(boolean) = setStatusBarTintEnabled, b(boolean) = setNavigationBarTintEnabled, b(int) = setTintResource); hands on to com.readystatesoftware.systembartint. */
package com.h.a;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class b_2 extends SystemBarTintManager {

    public b_2(Activity activity) {
        super(activity);
    }

    public void a(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    public void b(boolean enabled) {
        setNavigationBarTintEnabled(enabled);
    }

    public void b(int resourceId) {
        setTintResource(resourceId);
    }
}
