/* Stand-in: Qiniu 7.0's UpCompletionHandler under the obfuscated name the app's code uses (its ResponseInfo typed as i); hands on to com.qiniu.android.storage through j. */
package com.f.a.d;

import com.f.a.c.i;

import org.json.JSONObject;

public interface g_2 {
    void complete(String key, i info, JSONObject response);
}
