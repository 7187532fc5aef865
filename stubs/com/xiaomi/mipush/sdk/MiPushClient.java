/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served): only the members the app calls.
 * There is no push service here: the device is never registered and clicks are reported nowhere.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private MiPushClient() {
    }

    /** Never registered: null. */
    public static String getRegId(Context context) {
        return null;
    }

    public static void reportMessageClicked(Context context, String messageId) {
    }
}
