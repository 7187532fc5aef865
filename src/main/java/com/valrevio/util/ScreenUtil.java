package com.valrevio.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen measures.
 */
public class ScreenUtil {

    /**
     * The space in px the navigation bar takes from the screen: the display's full size less
     * the size left to apps (0 when there is no bar, e.g. hardware keys).
     */
    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        if (real.y > usable.y) {
            return real.y - usable.y;
        }
        // Landscape: the bar sits at the side.
        return Math.max(0, real.x - usable.x);
    }
}
