/* Stand-in: Volley's toolbox BasicNetwork under the obfuscated name the app's code uses; hands on to com.android.volley. */
package com.android.a.a;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;

public class c_2 extends BasicNetwork {

    public c_2(i stack) {
        super(base(stack));
    }

    private static BaseHttpStack base(i stack) {
        if (stack instanceof BaseHttpStack) {
            return (BaseHttpStack) stack;
        }
        throw new IllegalArgumentException("the stack must be a BaseHttpStack, such as j");
    }
}
