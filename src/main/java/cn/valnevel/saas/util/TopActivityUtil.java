package cn.valnevel.saas.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Which activity is in front.
 */
public class TopActivityUtil {

    private TopActivityUtil() {
    }

    /**
     * The class name of the activity on top of the front task, or null when it can't be known.
     * Since Android L the system tells an app only about its own tasks.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }
}
