/* Stand-in: Volley's ParseError under the obfuscated name the app's code uses; hands on to com.android.volley (through u). */
package com.android.a;

public class l extends u {

    public l(Throwable cause) {
        super(cause);
    }
}
