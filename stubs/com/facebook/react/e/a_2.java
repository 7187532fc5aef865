/* Stand-in: React Native's JSStackTrace (RN 0.55.4, com.facebook.react.util) under the obfuscated name the RN shell's CrashHandler uses; a(message, stack) = format. */
package com.facebook.react.e;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.util.JSStackTrace;

public class a_2 {

    private a_2() {
    }

    /** The message followed by the JS stack frames, one a line. */
    public static String a(String message, ReadableArray stack) {
        return JSStackTrace.format(message, stack);
    }
}
