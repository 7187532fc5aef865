/* Stand-in: Volley's toolbox HttpHeaderParser under the obfuscated name the app's code uses; hands on to com.android.volley. */
package com.android.a.a;

import com.android.volley.toolbox.HttpHeaderParser;

public class h extends HttpHeaderParser {
}
