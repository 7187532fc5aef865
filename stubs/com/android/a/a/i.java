/* Stand-in: Volley's toolbox HttpStack under the obfuscated name the app's code uses; hands on to com.android.volley. */
package com.android.a.a;

import com.android.volley.toolbox.HttpStack;

public interface i extends HttpStack {
}
