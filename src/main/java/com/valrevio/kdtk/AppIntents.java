package com.valrevio.kdtk;

import android.content.Context;

/**
 * Intent actions that open the app's own main screens without naming their classes. Each action
 * is the app's package name followed by ".intent.action." and the screen, so one build of the
 * library can serve apps with different package names; the manifest declares the actions on the
 * login and home activities.
 */
public class AppIntents {

    public static final String ACTION_LOGIN = ".intent.action.LOGIN";

    public static final String ACTION_HOME = ".intent.action.HOME";

    private AppIntents() {
    }

    /**
     * The action of the login screen, e.g. "com.valrevio.zzm.intent.action.LOGIN".
     */
    public static String getLoginAction(Context context) {
        return context.getPackageName() + ACTION_LOGIN;
    }

    /**
     * The action of the home screen, e.g. "com.valrevio.zzm.intent.action.HOME".
     */
    public static String getHomeAction(Context context) {
        return context.getPackageName() + ACTION_HOME;
    }
}
