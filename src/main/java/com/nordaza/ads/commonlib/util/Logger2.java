/*
 * Writes SDK log lines under one tag; error always logs, while debug and log read the AdManager
 * flag on every call, so switching it takes effect at once.
 */
package com.nordaza.ads.commonlib.util;

import android.util.Log;

import com.nordaza.ads.commonlib.AdManager;

/**
 * SDK 日志。error 总是输出；debug 与 log 只在调试模式下输出
 * (AdServices.setIsDebugModel)。
 */
public final class Logger2 {

    private static final String TAG = "NordazaAds";

    private Logger2() {
    }

    public static void debug(String msg) {
        if (AdManager.getInstance().debugMode) {
            // String.valueOf turns a null message into "null" instead of handing null to Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (AdManager.getInstance().debugMode) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
