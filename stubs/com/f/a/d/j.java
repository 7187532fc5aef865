/* Stand-in: Qiniu 7.0's UploadManager under the obfuscated name the app's code uses (put of a File or bytes); wraps com.qiniu.android.storage.UploadManager (a final class). */
package com.f.a.d;

import com.f.a.c.i;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;

public final class j {

    private final UploadManager manager = new UploadManager();

    public void put(File file, String key, String token, g_2 completion, k options) {
        manager.put(file, key, token, handler(completion), options == null ? null : options.options);
    }

    public void put(byte[] data, String key, String token, g_2 completion, k options) {
        manager.put(data, key, token, handler(completion), options == null ? null : options.options);
    }

    private static UpCompletionHandler handler(final g_2 completion) {
        return new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (completion != null) {
                    completion.complete(key, info == null ? null : new i(info), response);
                }
            }
        };
    }
}
