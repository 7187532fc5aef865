package com.valrevio.bugreporter;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.valrevio.base.application.AndroidBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Takes a picture of the screen the user is on (the app's resumed screen) for a bug report and
 * saves it as a PNG in the app's external files folder. The screens are followed from
 * startTracking() on (the floating reporter calls it at its start), so the screen on top is known
 * when a shot is asked for.
 */
public class ScreenShot {

    public interface ScreenShotCallback {
        void success(String filePath);

        void fail(String report);
    }

    private static WeakReference<Activity> resumed = new WeakReference<Activity>(null);
    private static boolean tracking;

    private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (resumed.get() == activity) {
                resumed = new WeakReference<Activity>(null);
            }
        }
    };

    public ScreenShot() {
        startTracking();
    }

    /**
     * Follows the app's screens from now on.
     */
    public static synchronized void startTracking() {
        if (tracking || AndroidBase.getBaseContext() == null) {
            return;
        }
        if (AndroidBase.getBaseContext().getApplicationContext() instanceof Application) {
            ((Application) AndroidBase.getBaseContext().getApplicationContext()).registerActivityLifecycleCallbacks(TRACKER);
            tracking = true;
        }
    }

    /**
     * The screen on top, as last seen resumed.
     */
    public static Activity getResumedActivity() {
        Activity activity = resumed.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /**
     * Draws the screen on top into a picture and saves it; the callback hears the file or why not.
     */
    public void saveScreenShotImg(ScreenShotCallback callback) {
        Activity activity = getResumedActivity();
        if (activity == null) {
            callback.fail("没有可截图的页面，请切换页面后重试");
            return;
        }
        View root = activity.getWindow().getDecorView().getRootView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            callback.fail("页面尚未显示，无法截图");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = activity.getExternalFilesDir("bug_screenshots");
        if (dir == null) {
            dir = new File(activity.getFilesDir(), "bug_screenshots");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            callback.fail("无法保存截图");
            return;
        }
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            callback.success(file.getAbsolutePath());
        } catch (IOException e) {
            callback.fail("截图保存失败：" + e.getMessage());
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
    }
}
