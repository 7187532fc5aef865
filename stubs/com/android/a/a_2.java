/* Stand-in: Volley's AuthFailureError under the obfuscated name the app's code uses; hands on to com.android.volley (through u). */
package com.android.a;

public class a_2 extends u {

    public a_2() {
        super();
    }

    public a_2(String message) {
        super(message);
    }
}
