/* Stand-in: Qiniu 7.0's UpProgressHandler under the obfuscated name the app's code uses; hands on to com.qiniu.android.storage. */
package com.f.a.d;

import com.qiniu.android.storage.UpProgressHandler;

public interface h extends UpProgressHandler {
}
