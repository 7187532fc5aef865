package com.valrevio.kdtk.util;

import com.valrevio.base.application.AndroidBase;

/**
 * Actions of the broadcasts the app sends to itself; each is prefixed with the package name so
 * that no other app's broadcast matches.
 */
public class BroadcastActions {

    protected BroadcastActions() {
    }

    private static String action(String name) {
        return AndroidBase.getBaseContext().getPackageName() + ".action." + name;
    }

    /**
     * Sent when what the home screen shows (courses, purchases, user) changed.
     */
    public static String getHomeUpdateAction() {
        return action("HOME_UPDATE");
    }

    /**
     * Sent when the user's own data (name, photo, phone) changed.
     */
    public static String getUserInfoUpdateAction() {
        return action("USER_INFO_UPDATE");
    }

    /**
     * Sent when an item (a collected or wrong exercise) was removed from a list.
     */
    public static String getDelItemAction() {
        return action("DEL_ITEM");
    }
}
