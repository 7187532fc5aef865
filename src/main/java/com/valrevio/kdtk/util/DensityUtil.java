package com.valrevio.kdtk.util;

import android.content.res.Resources;
import android.util.TypedValue;

import com.valrevio.base.application.AndroidBase;

/**
 * Converts dp to pixels. The forms without Resources use the application's display metrics.
 */
public class DensityUtil {

    protected DensityUtil() {
    }

    private static Resources appResources() {
        return AndroidBase.getBaseContext().getResources();
    }

    /**
     * dp (a fraction allowed) in whole pixels.
     */
    public static int dpF(float dp) {
        return dp2px(dp);
    }

    static float dpFloat(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * dp in whole pixels, rounded; a non-zero size stays at least one pixel (negative sizes keep
     * their sign).
     */
    public static int dp2px(Resources resources, float dp) {
        float px = dpFloat(resources, dp);
        int rounded = Math.round(px);
        if (rounded == 0 && px != 0) {
            return px > 0 ? 1 : -1;
        }
        return rounded;
    }

    public static int dp2px(float dp) {
        return dp2px(appResources(), dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    /**
     * dp in pixels as a float.
     */
    public static float dpToPxFloat(float dp) {
        return dpFloat(appResources(), dp);
    }

    public static float dipToPxFloat(float dp) {
        return dpToPxFloat(dp);
    }

    public static int dipToPixels(Resources resources, float dp) {
        return dp2px(resources, dp);
    }

    /**
     * Pixels in dp.
     */
    public static float px2dp(Resources resources, float px) {
        return px / resources.getDisplayMetrics().density;
    }
}
