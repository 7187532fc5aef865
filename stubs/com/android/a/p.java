/* Stand-in: Volley's Response (with Listener b_2 and ErrorListener a_2) under the obfuscated names the app's code uses; hands on to com.android.volley. */
package com.android.a;

import com.android.volley.Cache;
import com.android.volley.Response;

public final class p<T> {

    /** Response.Listener. */
    public interface b_2<T> extends Response.Listener<T> {
    }

    /** Response.ErrorListener, taking the app's error type. */
    public interface a_2 {
        void onErrorResponse(u error);
    }

    final Response<T> response;

    private p(Response<T> response) {
        this.response = response;
    }

    public static <T> p<T> success(T result, Cache.Entry cacheEntry) {
        return new p<T>(Response.success(result, cacheEntry));
    }

    public static <T> p<T> error(u error) {
        return new p<T>(Response.<T>error(error));
    }
}
