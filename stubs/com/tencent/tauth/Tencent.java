/*
 * Stand-in for the Tencent QQ SDK's Tencent (not served): only the members the app calls.
 * There is no QQ client here, so a sign-in result is always reported as cancelled.
 */
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {
    private Tencent() {
    }

    /** Tells the listener the sign-in was cancelled; true when a listener was told. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        listener.onCancel();
        return true;
    }
}
