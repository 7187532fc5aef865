package com.valrevio.base.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.valrevio.base.application.AndroidBase;

/**
 * 提示框: shows a short message as a Toast. Calls from any thread are moved to the main thread;
 * without a context the application context from AndroidBase is used.
 */
public class CustomToast {

    /**
     * Durations above this many milliseconds show as Toast.LENGTH_LONG, others as LENGTH_SHORT.
     */
    private static final int LONG_THRESHOLD_MS = 2000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        showToast(AndroidBase.getBaseContext(), msg, LONG_THRESHOLD_MS);
    }

    public static void showToast(int resId) {
        Context context = AndroidBase.getBaseContext();
        if (context != null) {
            showToast(context, context.getString(resId), LONG_THRESHOLD_MS);
        }
    }

    public static void showToast(String msg, int durationMs) {
        showToast(AndroidBase.getBaseContext(), msg, durationMs);
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, LONG_THRESHOLD_MS);
    }

    /**
     * A blank message shows nothing.
     */
    public static void showToast(Context context, final String msg, int durationMs) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context != null ? context.getApplicationContext() : AndroidBase.getBaseContext();
        if (appContext == null) {
            return;
        }
        final int duration = durationMs > LONG_THRESHOLD_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, duration).show();
                }
            });
        }
    }
}
