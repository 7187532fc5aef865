/* Stand-in: Qiniu 7.0's UploadManager under the obfuscated name the app's code uses (put of a File or bytes); wraps com.qiniu.android.storage.UploadManager (a final class). The setting UPLOAD_HOST_PROPERTY, when given, is the upload address (a stand-in on this machine, standin.UploadStandIn). */
package com.f.a.d;

import com.f.a.c.i;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;

public final class j {

    public static final String UPLOAD_HOST_PROPERTY = "qiniu.upload.host";

    private UploadManager manager;
    private String managerHost;

    /** The manager for the upload address set now (read at each put). */
    private synchronized UploadManager manager() {
        String host = System.getProperty(UPLOAD_HOST_PROPERTY);
        if (manager == null || (host == null ? managerHost != null : !host.equals(managerHost))) {
            if (host == null) {
                manager = new UploadManager();
            } else {
                ServiceAddress address = new ServiceAddress(host);
                manager = new UploadManager(new Configuration.Builder().zone(new Zone(address, address)).build());
            }
            managerHost = host;
        }
        return manager;
    }

    public void put(File file, String key, String token, g_2 completion, k options) {
        manager().put(file, key, token, handler(completion), options == null ? null : options.options);
    }

    public void put(byte[] data, String key, String token, g_2 completion, k options) {
        manager().put(data, key, token, handler(completion), options == null ? null : options.options);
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
