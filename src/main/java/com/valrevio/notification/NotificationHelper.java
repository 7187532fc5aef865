package com.valrevio.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Small helpers for the app's notifications.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    /**
     * Takes the app's notification with the id (the "notifyKey" of a close request) away.
     */
    public static void cancelNotification(Context context, int notifyKey) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyKey);
        }
    }
}
