/* Stand-in: Volley's toolbox StringRequest under the obfuscated name the app's code uses; hands on to com.android.volley (through n). */
package com.android.a.a;

import com.android.a.j;
import com.android.a.n;
import com.android.a.p;

import java.io.UnsupportedEncodingException;

public class t extends n<String> {

    private final p.b_2<String> listener;

    public t(int method, String url, p.b_2<String> listener, p.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected p<String> parseNetworkResponse(j response) {
        String text;
        try {
            text = new String(response.b, h.parseCharset(response.c));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.b);
        }
        return p.success(text, h.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
