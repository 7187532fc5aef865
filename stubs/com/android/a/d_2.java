/* Stand-in: Volley's DefaultRetryPolicy under the obfuscated name the app's code uses; hands on to com.android.volley. */
package com.android.a;

import com.android.volley.DefaultRetryPolicy;

public class d_2 extends DefaultRetryPolicy {

    public d_2(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
