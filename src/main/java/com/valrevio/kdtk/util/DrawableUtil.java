package com.valrevio.kdtk.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Compound drawables of text views. Positions: 0 left, 1 top, 2 right, 3 bottom.
 */
public class DrawableUtil {

    private static final int LEFT = 0;
    private static final int BOTTOM = 3;

    protected DrawableUtil() {
    }

    /**
     * Shows the drawable resource on the left of the view, alone; 0 or a negative id removes every
     * compound drawable.
     */
    public static void setDrawables(TextView view, int drawableRes) {
        setDrawables(view, drawableRes, LEFT);
    }

    /**
     * Shows the drawable resource at the position (0 left, 1 top, 2 right, 3 bottom) at its own
     * size, and no other compound drawable; 0 or a negative id removes them all. Returns the
     * drawable shown (null when none), e.g. to start an animation drawable.
     */
    public static Drawable setDrawables(TextView view, int drawableRes, int position) {
        if (view == null) {
            return null;
        }
        Drawable drawable = drawableRes > 0 ? ContextCompat.getDrawable(view.getContext(), drawableRes) : null;
        Drawable[] drawables = new Drawable[4];
        if (drawable != null && position >= LEFT && position <= BOTTOM) {
            drawables[position] = drawable;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        return drawables[position >= LEFT && position <= BOTTOM ? position : LEFT];
    }

    /**
     * A rectangle in the colour ("#RRGGBB" or "#AARRGGBB") with corners of radiusDp.
     */
    public static Drawable getDrawable(Resources resources, int radiusDp, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dpFloat(resources, radiusDp));
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }
}
