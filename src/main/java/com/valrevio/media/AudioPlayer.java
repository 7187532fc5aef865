package com.valrevio.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * A plain player for one sound at a time (a file or an address), over the platform MediaPlayer.
 * Its listener hears, on the main thread, when the sound is ready (playing starts right after, so a
 * seek asked for then comes first), the progress every PROGRESS_INTERVAL_MS while playing, seeks
 * done, the end and failures.
 */
public class AudioPlayer {

    /**
     * Told how playing goes, on the main thread.
     */
    public interface PlayerListener {
        /**
         * The address the sound is played from, once it is known.
         */
        void onGetUrl(String playUrl);

        void onPrepared();

        void onCompletion();

        void onPlaybackProgress(long currentPosition, long totalDuration);

        void onError(String errorInfo);

        void onSeekCompletion();
    }

    private static final long PROGRESS_INTERVAL_MS = 100L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private boolean prepared;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onPlaybackProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public PlayerListener getListener() {
        return listener;
    }

    /**
     * Starts loading the sound at the path or address; playing starts once it is ready.
     */
    public void play(String dataSource) {
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        final MediaPlayer player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (listener != null) {
                    listener.onPrepared();
                }
                if (mp == mediaPlayer) {
                    mp.start();
                    handler.removeCallbacks(progressTick);
                    handler.post(progressTick);
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == mediaPlayer && listener != null) {
                    listener.onSeekCompletion();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    handler.removeCallbacks(progressTick);
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    stop();
                    if (listener != null) {
                        listener.onError("播放失败(" + what + "," + extra + ")");
                    }
                }
                return true;
            }
        });
        try {
            player.setDataSource(dataSource);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stop();
            if (listener != null) {
                listener.onError("无法播放: " + e.getMessage());
            }
        }
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Whether a sound is loaded or loading (playing or not).
     */
    public boolean isActive() {
        return mediaPlayer != null;
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressTick);
    }

    /**
     * Ends the sound and lets the platform player go; the listener is not told.
     */
    public void stop() {
        handler.removeCallbacks(progressTick);
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            try {
                old.reset();
            } catch (IllegalStateException e) {
                // released already
            }
            old.release();
        }
    }

    public void release() {
        stop();
        listener = null;
    }
}
