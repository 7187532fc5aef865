package com.valrevio.kdtk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {

    protected WindowUtil() {
    }

    /**
     * Sets a player screen's window up: the screen stays on, and from KitKat on the status bar is
     * see-through so the content reaches under it. Does nothing for a context that is no activity.
     */
    public static void initWindow(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
