/* Stand-in: Qiniu 7.0's UploadOptions under the obfuscated name the app's code uses; wraps com.qiniu.android.storage.UploadOptions (a final class). */
package com.f.a.d;

import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.util.Map;

public final class k {

    final UploadOptions options;

    public k(Map<String, String> params, String mimeType, boolean checkCrc,
             UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        options = new UploadOptions(params, mimeType, checkCrc, progressHandler, cancellationSignal);
    }
}
