/*
 * Builds a notification whose body is a caller-supplied custom view and whose tap opens the given
 * intent's activity, creating its low-importance channel on Android 8.0+ when it is missing.
 */
package com.valrevio.kdtk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificationUtil {

    static final String CHANNEL_ID = "download";

    private NotificationUtil() {
    }

    /**
     * A notification that shows remoteView and opens intent's screen when tapped; ticker is the
     * text announced when it first appears.
     */
    public static Notification getNotification(Context context, Intent intent, RemoteViews remoteView, int icon, String ticker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when absent; once it exists, Android keeps its
            // importance even if this code later changes it.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 makes every notification here share one PendingIntent, so
        // FLAG_UPDATE_CURRENT lets the latest intent's extras replace earlier ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);
        // setOnlyAlertOnce keeps repeated posts under the same notification id from alerting
        // again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContent(remoteView)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .build();
    }
}
