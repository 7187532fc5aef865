package com.valrevio.kdtk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, and the event bus under this name ({@link EventBus}'s members, with post as
 * another name for postEvent). Screens add themselves when created and remove themselves when
 * destroyed, so that a flow can close screens it left behind, or all of them.
 */
public class ActivityUtil extends EventBus {

    private static final List<Activity> activities = new ArrayList<Activity>();

    private ActivityUtil() {
    }

    public static void post(Object event) {
        postEvent(event);
    }

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            if (activity != null && !activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * Finishes every open screen of the class.
     */
    public static void killActivity(Class<? extends Activity> cls) {
        for (Activity activity : snapshot()) {
            if (activity.getClass().equals(cls)) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every open screen.
     */
    public static void killAllActivity() {
        for (Activity activity : snapshot()) {
            finish(activity);
        }
    }

    private static List<Activity> snapshot() {
        synchronized (activities) {
            return new ArrayList<Activity>(activities);
        }
    }

    private static void finish(Activity activity) {
        removeActivity(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Same as {@link WindowUtil#initWindow(android.content.Context)}.
     */
    public static void initWindow(Activity activity) {
        WindowUtil.initWindow(activity);
    }
}
