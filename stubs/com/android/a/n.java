/* Stand-in: Volley's Request (with Priority b_2) under the obfuscated name the app's code uses; hands on to com.android.volley through an inner real Request. */
package com.android.a;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.Map;

public abstract class n<T> {

    /** Request.Priority. */
    public enum b_2 {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final Request<T> request;

    public n(int method, String url, final p.a_2 errorListener) {
        request = new Request<T>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(u.of(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                try {
                    return n.this.getParams();
                } catch (a_2 e) {
                    throw new AuthFailureError(e.getMessage());
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    return n.this.getHeaders();
                } catch (a_2 e) {
                    throw new AuthFailureError(e.getMessage());
                }
            }

            @Override
            public Priority getPriority() {
                b_2 priority = n.this.getPriority();
                return priority == null ? Priority.NORMAL : Priority.valueOf(priority.name());
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                p<T> parsed = n.this.parseNetworkResponse(j.of(response));
                return parsed == null ? null : parsed.response;
            }

            @Override
            protected void deliverResponse(T response) {
                n.this.deliverResponse(response);
            }
        };
    }

    protected Map<String, String> getParams() throws a_2 {
        return null;
    }

    public Map<String, String> getHeaders() throws a_2 {
        return Collections.emptyMap();
    }

    public b_2 getPriority() {
        return b_2.NORMAL;
    }

    protected abstract p<T> parseNetworkResponse(j response);

    protected abstract void deliverResponse(T response);

    public n<T> setRetryPolicy(RetryPolicy retryPolicy) {
        request.setRetryPolicy(retryPolicy);
        return this;
    }

    public int getMethod() {
        return request.getMethod();
    }

    public String getUrl() {
        return request.getUrl();
    }

    /** The real Volley request that a queue runs. */
    Request<T> volleyRequest() {
        return request;
    }
}
