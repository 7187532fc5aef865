/*
 * Loads the native library "JniEntry" once, when the class is first used, and exposes its native
 * methods through one shared instance that getInstance() creates lazily on first call.
 */
package com.valrevio.kdtk;

import android.content.Context;

public class JNIEntry {

    static {
        System.loadLibrary("JniEntry");
    }
    public native void encrypt(byte[] body, int key_len, int CC_LEN);

    public native void decrypt(byte[] body, int key_len, int CC_LEN);

    public native void setup(Context context);

    public native String keygen(String p, String q);

    public native int signature(String domain);

    private static JNIEntry instance;

    public static JNIEntry getInstance() {
        if (instance == null) {
            instance = new JNIEntry();
        }
        return instance;
    }
}
