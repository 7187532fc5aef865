/* Stand-in for Crashlytics' Crashlytics kit (not served): only the members the app calls. Keys stay in this process; nothing is sent. */
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final Map<String, String> KEYS = new HashMap<String, String>();

    public Crashlytics() {
    }

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
    }
}
