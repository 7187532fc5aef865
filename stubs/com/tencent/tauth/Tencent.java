/*
 * Stand-in for the Tencent QQ SDK's Tencent (not served): only the members the app calls.
 * There is no QQ client here, so a sign-in result is always reported as cancelled and a share is
 * answered with an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Tells the listener the sign-in was cancelled; true when a listener was told. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        listener.onCancel();
        return true;
    }

    /** Tells the listener the share could not be handed to QQ. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError());
        }
    }

    /** Tells the listener the share could not be handed to QQ for its Qzone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError());
        }
    }
}
