/* Stand-in: Volley's toolbox HurlStack under the obfuscated name the app's code uses; hands on to com.android.volley. */
package com.android.a.a;

import com.android.volley.toolbox.HurlStack;

public class j extends HurlStack implements i {
}
