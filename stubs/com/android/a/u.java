/* Stand-in: Volley's VolleyError under the obfuscated name the app's code uses; hands on to com.android.volley. */
package com.android.a;

import com.android.volley.VolleyError;

public class u extends VolleyError {

    /** The response typed as the app reads it ({@code networkResponse.a}); hides the inherited field. */
    public final j networkResponse;

    public u() {
        super();
        networkResponse = null;
    }

    public u(j response) {
        super(response);
        networkResponse = response;
    }

    public u(String message) {
        super(message);
        networkResponse = null;
    }

    public u(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    public u(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /** Carries an error raised inside Volley over to the app's type. */
    u(VolleyError error) {
        super(error.getMessage() != null ? error.getMessage() : error.toString(), error);
        networkResponse = j.of(error.networkResponse);
    }

    static u of(VolleyError error) {
        return error instanceof u ? (u) error : new u(error);
    }
}
