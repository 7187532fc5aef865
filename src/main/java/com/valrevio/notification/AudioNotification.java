/*
 * Keeps the title and the playing flag as state, and rebuilds and reposts the whole notification
 * from them whenever one changes while it is shown. showNotification registers the button receiver
 * before posting, and cancelNotification removes the notification before unregistering it, so
 * button broadcasts become Callback calls only between the two. Each button and the content tap
 * carry a broadcast PendingIntent bound to the app's own package, and the receiver matches the
 * action to exactly one Callback method.
 */
package com.valrevio.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The notification of the background audio player: the title of what plays, previous,
 * play or pause, next and close buttons, and a tap on the notification itself. The buttons come
 * back as broadcasts of this package to a receiver that is registered while the notification is
 * shown, and are told to the Callback.
 */
public class AudioNotification {

    public interface Callback {
        void onNextClicked();

        void onPreviousClicked();

        void onPauseClicked();

        void onPlayClicked();

        void onContentClicked();

        void onClose();
    }

    public static final String CHANNEL_ID = "audio_player";
    /**
     * One id serves notify and cancel, so each update replaces the single notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 0x5a01;

    private static final String ACTION_PREFIX = "com.valrevio.audio.notification.";
    public static final String ACTION_PREVIOUS = ACTION_PREFIX + "PREVIOUS";
    public static final String ACTION_PLAY = ACTION_PREFIX + "PLAY";
    public static final String ACTION_PAUSE = ACTION_PREFIX + "PAUSE";
    public static final String ACTION_NEXT = ACTION_PREFIX + "NEXT";
    public static final String ACTION_CONTENT = ACTION_PREFIX + "CONTENT";
    public static final String ACTION_CLOSE = ACTION_PREFIX + "CLOSE";

    private final Context context;
    private final NotificationManager manager;
    /**
     * May be null; the receiver then drops every broadcast.
     */
    private Callback listener;
    private String title = "";
    /**
     * Chooses between the play and pause buttons and whether the notification can be swiped away;
     * it starts false, so a fresh notification offers play.
     */
    private boolean playing;
    /**
     * Only while this is true do setTitle and the button setters repost; otherwise they just store
     * the value for the next showNotification.
     */
    private boolean shown;
    /**
     * Stops the receiver from being registered twice when showNotification is called again, or
     * unregistered when it is not registered.
     */
    private boolean receiverRegistered;
    private Notification notification;

    private final BroadcastReceiver buttonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast that arrives before setListener, or that has no action, is ignored.
            if (listener == null || action == null) {
                return;
            }
            if (ACTION_PREVIOUS.equals(action)) {
                listener.onPreviousClicked();
            } else if (ACTION_PLAY.equals(action)) {
                listener.onPlayClicked();
            } else if (ACTION_PAUSE.equals(action)) {
                listener.onPauseClicked();
            } else if (ACTION_NEXT.equals(action)) {
                listener.onNextClicked();
            } else if (ACTION_CONTENT.equals(action)) {
                listener.onContentClicked();
            } else if (ACTION_CLOSE.equals(action)) {
                listener.onClose();
            }
        }
    };

    public AudioNotification(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    /**
     * The notification as last built; null before it is first shown.
     */
    public Notification getNotification() {
        return notification;
    }

    public boolean isNotificationShown() {
        return shown;
    }

    public void showNotification() {
        registerReceiver();
        // The receiver is registered first so taps on the freshly posted buttons are heard, and
        // shown is set before update so later setters repost.
        shown = true;
        update();
    }

    public void cancelNotification() {
        // Clearing shown first stops the setters from reposting a notification that has just been
        // removed.
        shown = false;
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        unregisterReceiver();
    }

    public void setTitle(String title) {
        // A null title is stored as empty, so the built notification never gets a null content
        // title.
        this.title = title == null ? "" : title;
        if (shown) {
            update();
        }
    }

    /** Playing: the button pauses. */
    public void showPauseButton() {
        // Only a real change rebuilds; calling this while already playing posts nothing.
        if (!playing) {
            playing = true;
            if (shown) {
                update();
            }
        }
    }

    /** Paused: the button plays. */
    public void showPlayButton() {
        if (playing) {
            playing = false;
            if (shown) {
                update();
            }
        }
    }

    private void update() {
        // The notification is kept even when there is no manager, so getNotification still returns
        // what was last built.
        notification = build();
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    private Notification build() {
        // On API 26 and later a notification needs a channel. It is created once, with low
        // importance and no sound, so rebuilding on play/pause or a new title makes no noise.
        if (Build.VERSION.SDK_INT >= 26 && manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        // Falls back to a platform icon when the application info has no icon id (0).
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.ic_media_play;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pending(ACTION_CONTENT, 0))
                .setDeleteIntent(pending(ACTION_CLOSE, 5));
        // Each action has its own request code. The delete intent and the close button both use
        // ACTION_CLOSE with code 5, so they resolve to the same PendingIntent; swiping away a
        // paused notification therefore reaches onClose.
        builder.addAction(android.R.drawable.ic_media_previous, "previous", pending(ACTION_PREVIOUS, 1));
        // Only one of pause or play is added, so the notification always has four actions.
        if (playing) {
            builder.addAction(android.R.drawable.ic_media_pause, "pause", pending(ACTION_PAUSE, 2));
        } else {
            builder.addAction(android.R.drawable.ic_media_play, "play", pending(ACTION_PLAY, 3));
        }
        builder.addAction(android.R.drawable.ic_media_next, "next", pending(ACTION_NEXT, 4));
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "close", pending(ACTION_CLOSE, 5));
        return builder.build();
    }

    private PendingIntent pending(String action, int requestCode) {
        // setPackage limits delivery to this app, which the not-exported receiver registered on
        // API 33 and later depends on.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent in place. Newer platforms
        // require a declared mutability, and FLAG_IMMUTABLE gives it from API 23 on.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    private void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_CONTENT);
        filter.addAction(ACTION_CLOSE);
        // From API 33 the receiver is registered as not exported, so only broadcasts from the app
        // itself, such as the PendingIntents above, reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(buttonReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(buttonReceiver, filter);
        }
        receiverRegistered = true;
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            // The flag is cleared before the call, and the IllegalArgumentException thrown when
            // the context no longer holds the receiver is swallowed, so the state stays consistent
            // either way.
            receiverRegistered = false;
            try {
                context.unregisterReceiver(buttonReceiver);
            } catch (IllegalArgumentException e) {
                // already gone
            }
        }
    }
}
