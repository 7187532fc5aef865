/*
 * Fans one player's events out to the listeners added to it, in the order they were added, passing
 * each event's arguments unchanged, including the player that sent it. The list is copy-on-write,
 * so a listener may add or remove listeners, itself included, while an event is being handed out.
 * That event still reaches every listener of the snapshot taken when its loop began. A listener
 * that throws ends the loop, and the listeners after it miss that event.
 */
package com.valrevio.media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player listener that hands every event on to the listeners added to it. Services extend it,
 * do their own work in the overrides and call super to pass the event on.
 */
public class PlayerListenerAdapter implements MediaPlayerEngine.MediaPlayerListener {

    private final List<MediaPlayerEngine.MediaPlayerListener> listeners =
            new CopyOnWriteArrayList<MediaPlayerEngine.MediaPlayerListener>();

    public void add(MediaPlayerEngine.MediaPlayerListener listener) {
        // Duplicates are found by equals, so a listener added twice still hears each event once;
        // null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(MediaPlayerEngine.MediaPlayerListener listener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    @Override
    public void onPrepared(MediaPlayerEngine mp) {
        for (MediaPlayerEngine.MediaPlayerListener l : listeners) {
            l.onPrepared(mp);
        }
    }

    @Override
    public void onAudioSessionId(MediaPlayerEngine mp, int audioSessionId) {
        for (MediaPlayerEngine.MediaPlayerListener l : listeners) {
            l.onAudioSessionId(mp, audioSessionId);
        }
    }

    @Override
    public void onCompletion(MediaPlayerEngine mp) {
        for (MediaPlayerEngine.MediaPlayerListener l : listeners) {
            l.onCompletion(mp);
        }
    }

    @Override
    public void onBufferUpdate(MediaPlayerEngine mp, int percentage) {
        for (MediaPlayerEngine.MediaPlayerListener l : listeners) {
            l.onBufferUpdate(mp, percentage);
        }
    }

    @Override
    public void onError(MediaPlayerEngine mp, MediaPlayerError error) {
        for (MediaPlayerEngine.MediaPlayerListener l : listeners) {
            l.onError(mp, error);
        }
    }

    @Override
    public void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady, MediaPlayerEngine.PlayerState state) {
        for (MediaPlayerEngine.MediaPlayerListener l : listeners) {
            l.onStateChanged(mp, playWhenReady, state);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (MediaPlayerEngine.MediaPlayerListener l : listeners) {
            // Listeners that do not override this default method receive it and do nothing.
            l.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
}
