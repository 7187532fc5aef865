/* Stand-in: Qiniu 7.0's ResponseInfo under the obfuscated name the app's code uses (o = error, k_3 = statusCode); wraps com.qiniu.android.http.ResponseInfo (a final class). */
package com.f.a.c;

import com.qiniu.android.http.ResponseInfo;

public final class i {

    public final String o;
    public final int k_3;
    private final ResponseInfo info;

    public i(ResponseInfo info) {
        this.info = info;
        this.o = info.error;
        this.k_3 = info.statusCode;
    }

    public boolean isOK() {
        return info.isOK();
    }
}
