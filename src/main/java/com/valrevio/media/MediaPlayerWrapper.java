/*
 * Sits between a service and the engine it wraps: calls go straight down, and the engine's events
 * come back up through an inner Relay that the constructor installs as the engine's one listener.
 * Setting a listener on the wrapped engine directly would replace that Relay and cut the wrapper
 * out of the event path. Calls that change playing read isPlaying before delegating, so the log
 * records only real transitions. Every logged event carries the engine's position at the moment it
 * is written, and with no logger set, calls and events still pass through unchanged.
 */
package com.valrevio.media;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.diagnosis.model.ResourceViewEvent;

/**
 * A player (MediaPlayerEngine) that hands every call to the player it wraps and writes what
 * happens (start, pause, resume, stop, completion, errors) to the viewing log of a
 * DiagnosisHelper. Its listener hears the wrapped player's events with the wrapper as the player.
 */
public class MediaPlayerWrapper implements MediaPlayerEngine {

    /**
     * Every call ends here; the wrapper keeps no playing state of its own.
     */
    private final MediaPlayerEngine mMediaPlayer;
    private DiagnosisHelper logger;
    /**
     * The outside listener; while it is null, events are still logged but go no further.
     */
    private MediaPlayerListener listener;

    public MediaPlayerWrapper(MediaPlayerEngine mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
        // Installed in the constructor so that events are caught from the first setDataUri on;
        // Relay reads logger and listener only when an event arrives, so they may be set later.
        mediaPlayer.setMediaPlayerListener(new Relay());
    }

    /**
     * The wrapped player.
     */
    public MediaPlayerEngine getmMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Where the player's events are logged; null logs nothing.
     */
    public void setLogger(DiagnosisHelper logger) {
        this.logger = logger;
    }

    private void log(ResourceViewEvent event) {
        if (logger != null) {
            // The position is read when the event is logged, so it is the engine's position at
            // that moment; the int cast keeps milliseconds exactly up to about 24.8 days (2^31
            // ms).
            event.setStartPosition((int) mMediaPlayer.getPosition());
            logger.logEvent(event);
        }
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        mMediaPlayer.setOnAudioFocusChangeListener(listener);
    }

    @Override
    public boolean setDataUri(String uri, int mediaType) {
        return mMediaPlayer.setDataUri(uri, mediaType);
    }

    @Override
    public void prepare() {
        mMediaPlayer.prepare();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        mMediaPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void play() {
        // Sampled before delegating: a second play on a player that already plays logs no second
        // start event.
        boolean wasPlaying = mMediaPlayer.isPlaying();
        mMediaPlayer.play();
        if (!wasPlaying) {
            log(ResourceViewEvent.makePlayerStartEvent());
        }
    }

    @Override
    public void pause() {
        // Pausing a player that is already paused logs nothing.
        boolean wasPlaying = mMediaPlayer.isPlaying();
        mMediaPlayer.pause();
        if (wasPlaying) {
            log(ResourceViewEvent.makePlayerPauseEvent());
        }
    }

    @Override
    public void resume() {
        // Only a resume that actually restarts playing is logged.
        boolean wasPlaying = mMediaPlayer.isPlaying();
        mMediaPlayer.resume();
        if (!wasPlaying) {
            log(ResourceViewEvent.makePlayerResumeEvent());
        }
    }

    @Override
    public void stop() {
        // Logged before delegating, while the engine still has its position, since a stopped
        // player is IDLE; stopping a player that is already IDLE logs nothing.
        if (mMediaPlayer.getState() != PlayerState.IDLE) {
            log(ResourceViewEvent.makePlayerStopEvent());
        }
        mMediaPlayer.stop();
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public void seekTo(long milliSecs) {
        mMediaPlayer.seekTo(milliSecs);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public PlayerState getState() {
        return mMediaPlayer.getState();
    }

    @Override
    public long getPosition() {
        return mMediaPlayer.getPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public void setSpeed(float speed) {
        mMediaPlayer.setSpeed(speed);
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        mMediaPlayer.setSurfaceHolder(surfaceHolder);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mMediaPlayer.setSurfaceTexture(surfaceTexture);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        mMediaPlayer.setVideoTextureView(textureView);
    }

    @Override
    public void clearSurface() {
        mMediaPlayer.clearSurface();
    }

    @Override
    public String toString() {
        return "MediaPlayerWrapper{" + mMediaPlayer + '}';
    }

    /**
     * Logs the wrapped player's events and hands them on with the wrapper as the player.
     */
    private class Relay implements MediaPlayerListener {

        @Override
        public void onPrepared(MediaPlayerEngine mp) {
            if (listener != null) {
                listener.onPrepared(MediaPlayerWrapper.this);
            }
        }

        @Override
        public void onAudioSessionId(MediaPlayerEngine mp, int audioSessionId) {
            if (listener != null) {
                listener.onAudioSessionId(MediaPlayerWrapper.this, audioSessionId);
            }
        }

        @Override
        public void onCompletion(MediaPlayerEngine mp) {
            // Logged before the listener hears it, so a listener that starts the next item writes
            // its start event after this completion.
            log(ResourceViewEvent.makePlayerCompletionEvent());
            if (listener != null) {
                listener.onCompletion(MediaPlayerWrapper.this);
            }
        }

        @Override
        public void onBufferUpdate(MediaPlayerEngine mp, int percentage) {
            if (listener != null) {
                listener.onBufferUpdate(MediaPlayerWrapper.this, percentage);
            }
        }

        @Override
        public void onError(MediaPlayerEngine mp, MediaPlayerError error) {
            // Checked here so that no event or remark is built when nothing will be logged.
            if (logger != null) {
                ResourceViewEvent event = ResourceViewEvent.makePlayerErrorEvent();
                // Joins the fields with commas: code -1001 with extra 0 gives "-1001,0," followed
                // by the name and detail.
                event.setRemark(error.code + "," + error.extra + "," + error.name + "," + error.detail);
                log(event);
            }
            if (listener != null) {
                listener.onError(MediaPlayerWrapper.this, error);
            }
        }

        @Override
        public void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady, PlayerState state) {
            if (listener != null) {
                listener.onStateChanged(MediaPlayerWrapper.this, playWhenReady, state);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (listener != null) {
                // This event carries no player, so it is handed on as it came.
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }
    }
}
