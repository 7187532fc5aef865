/* Stand-in: Volley's NetworkResponse under the obfuscated name the app's code uses (a, b, c = statusCode, data, headers); hands on to com.android.volley. */
package com.android.a;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class j extends NetworkResponse {

    public final int a;
    public final byte[] b;
    public final Map<String, String> c;

    public j(NetworkResponse response) {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs,
                response.allHeaders);
        a = statusCode;
        b = data;
        c = headers;
    }

    static j of(NetworkResponse response) {
        if (response == null || response instanceof j) {
            return (j) response;
        }
        return new j(response);
    }
}
