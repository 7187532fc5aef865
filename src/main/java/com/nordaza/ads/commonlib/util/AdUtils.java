package com.nordaza.ads.commonlib.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.nordaza.ads.commonlib.activity.BrowserAdActivity;
import com.nordaza.ads.commonlib.callback.BrowserAdCallback;

/**
 * SDK 公共工具。
 */
public final class AdUtils {

    /**
     * The application context, set by AdManager.init. Views and files of the SDK use it.
     */
    public static Context appContext = null;

    /**
     * How many times the current video ad has been started; a replay makes it skippable at once.
     * release() resets it.
     */
    public static int playCount = 0;

    private AdUtils() {
    }

    /**
     * dp to px, truncated.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /** Same conversion as dip2px; the SDK's classes use all four names. */
    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * sp to px, truncated.
     */
    public static int sp2px(Context context, float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whether an exported activity answers a deep link "open://&lt;className&gt;". A name with
     * '/' is a full component ("package/class"); any other name is a class of this app.
     */
    public static boolean canHandleDeepLink(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ComponentName component = className.indexOf('/') > 0
                ? ComponentName.unflattenFromString(className)
                : new ComponentName(context.getPackageName(), className);
        if (component == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(component);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo.exported;
    }

    /**
     * Opens an ad's landing page in BrowserAdActivity; the callback hears when it closes.
     * Returns false when there is no page or no context.
     */
    public static boolean openBrowser(String url, BrowserAdCallback callback) {
        if (appContext == null || TextUtils.isEmpty(url)) {
            return false;
        }
        BrowserAdActivity.url = url;
        BrowserAdActivity.callback = callback;
        Intent intent = new Intent(appContext, BrowserAdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger2.error("openBrowser " + e);
            BrowserAdActivity.callback = null;
            return false;
        }
    }

    /**
     * Called when a video ad is released: the next ad starts counting plays from zero.
     */
    public static void release() {
        playCount = 0;
    }
}
