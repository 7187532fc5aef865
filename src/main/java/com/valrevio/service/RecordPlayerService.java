/*
 * Bound service that plays recordings through a MediaPlayerWrapper and reports to a single
 * PlaybackListener. Clients bind, take the instance from LocalBinder, set the listener and mode,
 * then call play, pause, resume or stop. onCreate builds the player and a PlaybackProgressTracker;
 * each tick of the tracker is forwarded as onRecordPlaybackProgress. On completion, PlayerListener
 * notifies the listener and, in single-loop mode, replays currentUri. onDestroy stops the tracker
 * and releases the player once; after that, every playback call is a no-op because player is null.
 */
package com.valrevio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.diagnosis.model.ResourceViewEvent;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerError;
import com.valrevio.media.MediaPlayerFactory;
import com.valrevio.media.MediaPlayerWrapper;
import com.valrevio.media.PlaybackProgressTracker;
import com.valrevio.media.PlayerConfig;
import com.valrevio.media.PlayerListenerAdapter;

public class RecordPlayerService extends Service implements PlaybackProgressTracker.OnPlaybackProgressListener{


    /**
     * The binder returns this instance directly, so only clients in the same process can use it.
     */
    private final LocalBinder binder = new LocalBinder();

    /**
     * Only one listener is held; setPlaybackListener replaces any previous one.
     */
    public interface PlaybackListener {
        void onRecordPlaybackProgress(long loc, long duration);

        void onRecordPlayComplete();
    }

    /**
     * In list mode, playback simply stops after a track completes; single-loop mode replays the
     * same URI.
     */
    public static final int MODE_LIST = 0x00000010;

    public static final int MODE_SINGLE_LOOP = 0x00000011;

    private MediaPlayerWrapper player;

    private PlaybackProgressTracker progressTimer;

    private PlayerListener playerListener;

    private int playMode;

    /**
     * The last URI passed to play, kept even when the player is gone; single-loop replay reads it.
     */
    private String currentUri;

    private PlaybackListener playbackListener;

    /**
     * Set once teardown has run, so onDestroy does not release the player twice.
     */
    private boolean destroyed;

    class PlayerListener extends PlayerListenerAdapter {


        /**
         * Latest state reported through onStateChanged.
         */
        private MediaPlayerEngine.PlayerState playbackState;
        private ResourceViewEvent viewEvent;
        /**
         * Notified when the the player state is prepared.
         *
         * @param engine the player engine
         */
        @Override
        public void onPrepared(MediaPlayerEngine engine) {
            super.onPrepared(engine);
        }

        /**
         * Notified when the audioSessionId is available.
         *
         * @param engine          the player engine
         * @param audioSessionId: the audioSessionId
         */
        @Override
        public void onAudioSessionId(MediaPlayerEngine engine, int audioSessionId) {
            super.onAudioSessionId(engine, audioSessionId);

        }

        /**
         * Notified when media reaches the end position.
         *
         * @param engine: the player engine
         */
        @Override
        public void onCompletion(MediaPlayerEngine engine) {
            super.onCompletion(engine);
            // The listener is told of completion before any loop replay, so in single-loop mode it
            // gets one completion per pass.
            if (playbackListener != null) {
                playbackListener.onRecordPlayComplete();
            }
            // A mode matching neither constant behaves like list mode: nothing follows completion.
            switch (playMode) {
                case MODE_LIST:
                    break;
                case MODE_SINGLE_LOOP:
                    play(currentUri);
                    break;
            }
        }

        /**
         * Notified when cached bytes in buffer are updated.
         *
         * @param engine:     the player engine
         * @param percentage: the buffered percentage
         */
        @Override
        public void onBufferUpdate(MediaPlayerEngine engine, int percentage) {
            super.onBufferUpdate(engine, percentage);
        }

        /**
         * Notified when playback failed.
         *
         * @param engine the player engine
         * @param error  the error message
         */
        @Override
        public void onError(MediaPlayerEngine engine, MediaPlayerError error) {
            super.onError(engine, error);
        }

        /**
         * Notified when player state is modified.
         *
         * @param engine        the player engine
         * @param playWhenReady the flag to indicate the intent to play
         * @param playerState   the player state
         */
        @Override
        public void onStateChanged(MediaPlayerEngine engine, boolean playWhenReady,
                                   MediaPlayerEngine.PlayerState playerState) {
            super.onStateChanged(engine, playWhenReady, playerState);
            playbackState = playerState;

        }
    }


    /**
     * Called on each progress tick and relayed only if a listener is set.
     */
    @Override
    public void onPlaybackProgress(long currentTime, long duration) {
        if (playbackListener != null) {
            playbackListener.onRecordPlaybackProgress(currentTime, duration);
        }
    }

    public class LocalBinder extends Binder {
        public RecordPlayerService getService() {
            return RecordPlayerService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setPlaybackListener(RecordPlayerService.PlaybackListener listener) {
        this.playbackListener = listener;
    }

    public void setCurPlayMode(int playMode) {
        this.playMode = playMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerConfig config = createPlayerConfig();
        destroyed = false;
        MediaPlayerEngine mp = MediaPlayerFactory.createMediaPlayer(this, config);
        player = new MediaPlayerWrapper(mp);
        player.setLogger(new DiagnosisHelper());
        // Each new service instance starts in list mode, whatever mode an earlier instance had.
        playMode = MODE_LIST;
        playerListener = new PlayerListener();
        player.setMediaPlayerListener(playerListener);
        // The tracker reads progress from the player; it runs from here until onDestroy interrupts
        // it.
        progressTimer = new PlaybackProgressTracker(player);
        progressTimer.addProgressListener(this);
        progressTimer.start();
    }

    private PlayerConfig createPlayerConfig() {
        PlayerConfig mediaPlayerConfig = new PlayerConfig();
        mediaPlayerConfig.decodeType = 1;
        int playerType = 1;
        mediaPlayerConfig.playerType = playerType;
        return mediaPlayerConfig;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isServiceDestroyed()) {
            // The tracker is stopped before the player is released and set to null.
            progressTimer.interrupt();
            if (player != null) {
                player.release();
                player = null;
            }
            destroyed = true;
        }
    }

    public void play(String uri) {
        // The URI is stored before the null check, so it is kept even after destruction.
        currentUri = uri;
        if (player == null) {
            return;
        }
        // The same wrapper is reused: the previous source is released before the new one is set.
        player.release();
        boolean flag = player.setDataUri(uri, -1);
        // If setting the source fails, nothing is prepared and no error reaches the listener.
        if (flag) {
            // playWhenReady is set before prepare, so playback starts on its own once preparation
            // finishes.
            player.setPlayWhenReady(true);
            player.prepare();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public boolean isServiceDestroyed() {
        return destroyed;
    }
}
