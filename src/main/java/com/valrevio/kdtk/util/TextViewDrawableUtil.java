package com.valrevio.kdtk.util;

import android.widget.TextView;

/**
 * Another name for {@link DrawableUtil}.
 */
public class TextViewDrawableUtil extends DrawableUtil {

    private TextViewDrawableUtil() {
    }

    /**
     * Same as {@link DrawableUtil#setDrawables(TextView, int, int)}.
     */
    public static void setCompoundDrawable(TextView view, int drawableRes, int position) {
        setDrawables(view, drawableRes, position);
    }
}
