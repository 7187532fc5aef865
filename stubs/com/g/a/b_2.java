/* Stand-in: SystemBarTint's SystemBarTintManager under the obfuscated name the app's code uses (method names kept); hands on to com.readystatesoftware.systembartint. */
package com.g.a;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class b_2 extends SystemBarTintManager {

    public b_2(Activity activity) {
        super(activity);
    }
}
