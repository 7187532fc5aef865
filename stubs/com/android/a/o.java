/* Stand-in: Volley's RequestQueue under the obfuscated name the app's code uses; hands on to com.android.volley. */
package com.android.a;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

public class o extends RequestQueue {

    public o(Cache cache, Network network) {
        super(cache, network);
    }

    public <T> n<T> add(n<T> request) {
        add(request.volleyRequest());
        return request;
    }
}
