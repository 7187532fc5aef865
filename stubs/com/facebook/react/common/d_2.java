/* Stand-in: React Native's JavascriptException (RN 0.55.4) under the obfuscated name the RN shell's CrashHandler uses; an unchecked exception carrying a JS error's message. */
package com.facebook.react.common;

public class d_2 extends JavascriptException {
    public d_2(String message) {
        super(message);
    }
}
