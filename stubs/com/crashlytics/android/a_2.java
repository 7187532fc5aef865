/* Stand-in for Crashlytics' obfuscated a_2 (log and logException, not served): writes to the device log only. */
package com.crashlytics.android;

import android.util.Log;

public class a_2 {
    private static final String TAG = "Crashlytics";

    /** Log line. */
    public static void a(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** Non-fatal exception. */
    public static void a(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }
}
