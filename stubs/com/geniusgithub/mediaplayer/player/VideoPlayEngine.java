/*
 * Stand-in for the geniusgithub media player's VideoPlayEngine (not served): only the members the
 * app calls. Plays one item at a time through android.media.MediaPlayer onto the given surface,
 * starting at the item's start position, and tells a PlayerListener what happens.
 */
package com.geniusgithub.mediaplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

public class VideoPlayEngine implements PlayEngine {
    private static final String TAG = "VideoPlayEngine";

    private final Context context;
    private final SurfaceHolder holder;
    private MediaPlayer player;
    private MediaPlayItem item;
    private int state = STATE_IDLE;
    private PlayerListener playerListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekCompleteListener seekListener;

    public VideoPlayEngine(Context context, SurfaceHolder holder) {
        this.context = context;
        this.holder = holder;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setOnBuffUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        seekListener = listener;
    }

    /** Drops the current playback and prepares this item; it starts when prepared. */
    @Override
    public void playMedia(MediaPlayItem newItem) {
        release();
        item = newItem;
        if (newItem == null) {
            state = STATE_IDLE;
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setScreenOnWhilePlaying(true);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer prepared) {
                if (prepared != player) {
                    return;
                }
                if (item.getStartPosition() > 0) {
                    prepared.seekTo((int) Math.min(Integer.MAX_VALUE, item.getStartPosition()));
                }
                prepared.start();
                state = STATE_PLAYING;
                if (playerListener != null) {
                    playerListener.onTrackPrepareComplete(item);
                    playerListener.onTrackPlay(item);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer done) {
                if (done != player || state == STATE_ERROR) {
                    return;
                }
                state = STATE_COMPLETED;
                if (playerListener != null) {
                    playerListener.onTrackPlayComplete(item);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer failed, int what, int extra) {
                if (failed != player) {
                    return true;
                }
                state = STATE_ERROR;
                if (playerListener != null) {
                    playerListener.onTrackStreamError(item);
                }
                if (errorListener != null) {
                    errorListener.onError(failed, what, extra);
                }
                // Handled here: no completion call follows an error.
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer buffering, int percent) {
                if (buffering == player && bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(buffering, percent);
                }
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer seeked) {
                if (seeked == player && seekListener != null) {
                    seekListener.onSeekComplete(seeked);
                }
            }
        });
        try {
            if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
                mp.setDisplay(holder);
            }
            mp.setDataSource(context, android.net.Uri.parse(newItem.getUrl()));
            state = STATE_PREPARING;
            if (playerListener != null) {
                playerListener.onTrackPrepareSync(newItem);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + newItem.getUrl(), e);
            state = STATE_ERROR;
            if (playerListener != null) {
                playerListener.onTrackStreamError(newItem);
            }
        }
    }

    @Override
    public void stop() {
        boolean wasActive = player != null;
        release();
        if (wasActive) {
            state = STATE_STOPPED;
            if (playerListener != null) {
                playerListener.onTrackStop(item);
            }
        }
    }

    /** Stops and forgets the listeners: the engine is done. */
    public void exit() {
        stop();
        playerListener = null;
        bufferingListener = null;
        errorListener = null;
        seekListener = null;
        item = null;
        state = STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        if (player == null || state != STATE_PLAYING) {
            return false;
        }
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getPlayState() {
        return state;
    }

    @Override
    public void skipTo(int positionMs) {
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED)) {
            player.seekTo(Math.max(0, positionMs));
        }
    }

    /** The current item starts from its beginning when played again. */
    public void resetItem() {
        if (item != null) {
            item.setStartPosition(0L);
        }
    }

    private void release() {
        MediaPlayer old = player;
        player = null;
        if (old != null) {
            try {
                old.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            old.release();
        }
    }
}
