package com.valrevio.kdtk.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valrevio.base.application.AndroidBase;

/**
 * Crash-report extras, and small helpers the same screens use (keyboard, rotation, image options,
 * text checks).
 */
public class CrashReportHelper {

    private CrashReportHelper() {
    }

    /**
     * Names the screen in the next crash report.
     */
    public static void setFabricExtraInfo(String pageName) {
        Crashlytics.setString("PageInfo", pageName);
    }

    /**
     * Hides the keyboard of the activity's focused view.
     */
    public static void hideInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Whether the user lets the screen turn with the device (system auto-rotate on).
     */
    public static boolean isSystemRotationOn() {
        return Settings.System.getInt(AndroidBase.getBaseContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The key under which a resource of a section is tracked: "sectionId_resId".
     */
    public static String getUniqueKey(Long sectionId, Long resId) {
        return sectionId + "_" + resId;
    }

    /**
     * Full-width characters turned into their half-width forms (the ideographic space into a space).
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uFF00' && chars[i] < '\uFF5F') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /**
     * True for a non-empty text of the digits 0-9 only.
     */
    public static boolean isDigits(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Image-loader options with the given caching.
     */
    public static DisplayImageOptions getDisplayImageOptions(boolean cacheInMemory, boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .build();
    }

    /**
     * Image-loader options showing loadingRes while loading and failRes for a failed or empty
     * address, with the given caching.
     */
    public static DisplayImageOptions getDisplayImageOptions(int loadingRes, int failRes, boolean cacheInMemory,
                                                             boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageOnFail(failRes)
                .showImageForEmptyUri(failRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .build();
    }
}
