package com.valrevio.media;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread that, from start() until interrupt(), reads a player's position every
 * INTERVAL_MS while it plays and tells the listeners (on the main thread) the position and the
 * duration in milliseconds. After interrupt() no listener hears anything more.
 */
public class PlaybackProgressTracker extends Thread {

    /**
     * Hears the progress of the player that plays.
     */
    public interface OnPlaybackProgressListener {
        void onPlaybackProgress(long milliSecs, long duration);
    }

    public static final long INTERVAL_MS = 250;

    private final MediaPlayerEngine player;
    private final List<OnPlaybackProgressListener> listeners = new CopyOnWriteArrayList<OnPlaybackProgressListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    /** A tick is waiting on the main thread: no second one is queued behind it. */
    private volatile boolean tickPending;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tickPending = false;
            if (stopped || listeners.isEmpty() || !player.isPlaying()) {
                return;
            }
            long position = player.getPosition();
            long duration = player.getDuration();
            for (OnPlaybackProgressListener listener : listeners) {
                if (stopped) {
                    return;
                }
                listener.onPlaybackProgress(position, duration);
            }
        }
    };

    public PlaybackProgressTracker(MediaPlayerEngine player) {
        super("PlaybackProgressTracker");
        this.player = player;
        setDaemon(true);
    }

    public void addProgressListener(OnPlaybackProgressListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeProgressListener(OnPlaybackProgressListener listener) {
        listeners.remove(listener);
    }

    public void clearProgressListener() {
        listeners.clear();
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
            if (!stopped && !tickPending && !listeners.isEmpty()) {
                tickPending = true;
                mainHandler.post(tick);
            }
        }
    }

    @Override
    public void interrupt() {
        stopped = true;
        mainHandler.removeCallbacks(tick);
        super.interrupt();
    }
}
