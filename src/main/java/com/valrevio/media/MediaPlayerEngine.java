package com.valrevio.media;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.TextureView;

/**
 * One media player as the services and screens drive it: a data source (a local path, a file:// or
 * a network address), preparing, playing, pausing, seeking and the speed, a surface for video, and
 * the states and events it reports to its one MediaPlayerListener. Positions and durations are in
 * milliseconds.
 */
public interface MediaPlayerEngine {

    /**
     * IDLE: nothing prepared (new, reset, stopped, released or failed); PREPARING: preparing the
     * source; BUFFERING: playing waits for data; READY: prepared and playing or paused;
     * SEEK_COMPLETE: a seek has ended (READY follows); ENDED: played to the end.
     */
    enum PlayerState {
        IDLE, PREPARING, BUFFERING, READY, SEEK_COMPLETE, ENDED
    }

    /**
     * Hears one player. All calls come on the main thread.
     */
    interface MediaPlayerListener {
        /** The source is prepared. */
        void onPrepared(MediaPlayerEngine mp);

        /** The audio session id is known. */
        void onAudioSessionId(MediaPlayerEngine mp, int audioSessionId);

        /** Played to the end. */
        void onCompletion(MediaPlayerEngine mp);

        /** Percentage of the source buffered. */
        void onBufferUpdate(MediaPlayerEngine mp, int percentage);

        /** Playing failed; the player is IDLE after it. */
        void onError(MediaPlayerEngine mp, MediaPlayerError error);

        /** The state changed (or play/pause changed while READY). */
        void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady, PlayerState state);

        /**
         * The video's size is known (or changed): width and height in pixels, the rotation not yet
         * applied to it, and the width-to-height ratio of one pixel. Listeners that show no picture
         * need not hear it.
         */
        default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }
    }

    /**
     * A further listener a service hands its player's events on to (see
     * PlayerListenerAdapter.add).
     */
    interface Listener extends MediaPlayerListener {
    }

    void setMediaPlayerListener(MediaPlayerListener listener);

    /**
     * Audio focus is asked for when playing starts and given up when it stops; its changes go to
     * this listener.
     */
    void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener);

    /**
     * Sets the source. mediaType: 1 a stream (e.g. m3u8), 2 a file (e.g. mp4), -1 unknown.
     *
     * @return false when the source can't be taken (nothing will play)
     */
    boolean setDataUri(String uri, int mediaType);

    /** Prepares the source set by setDataUri; playing starts when prepared if playWhenReady. */
    void prepare();

    /** Whether playing starts (or goes on) once the source is prepared. */
    void setPlayWhenReady(boolean playWhenReady);

    /** Plays: starts a prepared source, or plays once it is prepared. */
    void play();

    void pause();

    /** Plays on after a pause. */
    void resume();

    /** Stops; the source must be prepared again to play. */
    void stop();

    /** Back to IDLE, without a source. */
    void reset();

    /** Frees the platform player; a later setDataUri makes a new one. */
    void release();

    /** Seeks; before the source is prepared the seek is done once it is. */
    void seekTo(long milliSecs);

    boolean isPlaying();

    PlayerState getState();

    long getPosition();

    long getDuration();

    int getAudioSessionId();

    /** Playing speed, 1 normal. */
    void setSpeed(float speed);

    void setSurfaceHolder(SurfaceHolder surfaceHolder);

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    /** Video shows on this view's texture whenever it has one. */
    void setVideoTextureView(TextureView textureView);

    /** No surface any more (video is not drawn). */
    void clearSurface();
}
