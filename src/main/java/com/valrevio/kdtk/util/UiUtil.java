package com.valrevio.kdtk.util;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Another name for {@link UiUtils}, with one more animation.
 */
public class UiUtil extends UiUtils {

    private static final long ZOOM_DURATION_MS = 150;

    private UiUtil() {
    }

    /**
     * Briefly grows the view by a fifth and back, as a reaction to a tap.
     */
    public static void animZoom(View view) {
        if (view == null) {
            return;
        }
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ZOOM_DURATION_MS);
        animation.setRepeatCount(1);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        view.startAnimation(animation);
    }
}
