/*
 * Wraps android.media.MediaPlayer behind MediaPlayerEngine and keeps its own flags for whether a
 * source is set and prepared, plus a PlayerState that it reports to one MediaPlayerListener.
 * Callers call setDataUri, then prepare or play. The platform player answers through the callbacks
 * at the end of the class, which finish preparing, apply a seek asked for early, and start playing
 * if playWhenReady is set. Audio focus is taken on each start and given up on stop, reset, release
 * and failure. The video output is remembered, so a player made later still gets it.
 */
package com.valrevio.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.valrevio.base.tool.Logger;

/**
 * MediaPlayerEngine over the platform's android.media.MediaPlayer. The platform player is made on
 * the first source and again after release; its callbacks come on the thread that made it (the
 * main thread for the services and screens).
 */
public class SystemMediaPlayerEngine implements MediaPlayerEngine, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "SystemMediaPlayerEngine";

    private final Context context;
    private final PlayerConfig config;
    /**
     * May be null if the system service is missing; requestFocus and abandonFocus check for that.
     */
    private final AudioManager audioManager;

    /**
     * Null until ensurePlayer first runs, and again after release.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayerListener listener;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * True only while a granted focus request has not been abandoned or lost for good; transient
     * losses leave it set.
     */
    private boolean focusHeld;

    /**
     * The engine's own state, reported through setState; release sets it without telling the
     * listener.
     */
    private PlayerState state = PlayerState.IDLE;
    /**
     * Read by onPrepared to decide whether to start, and sent with every state change.
     */
    private boolean playWhenReady;
    /** A source was set and not reset since. */
    private boolean sourceSet;
    /** The source is prepared (playing, paused or ended). */
    private boolean prepared;
    /** A seek asked for before the source was prepared; -1 none. */
    private long pendingSeek = -1;
    /**
     * Used by start and setSpeed only on API 23 and up; on older releases it is stored but has no
     * effect.
     */
    private float speed = 1f;

    /**
     * At most one of surface and surfaceHolder is set: each setter clears the other. The engine
     * makes this Surface itself and releases it in releaseSurface.
     */
    private Surface surface;
    private SurfaceHolder surfaceHolder;

    /**
     * One relay instance is passed to both requestAudioFocus and abandonAudioFocus, so the abandon
     * matches the request. Only a permanent loss clears focusHeld.
     */
    private final AudioManager.OnAudioFocusChangeListener focusRelay = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                focusHeld = false;
            }
            if (focusListener != null) {
                focusListener.onAudioFocusChange(focusChange);
            }
        }
    };

    public SystemMediaPlayerEngine(Context context, PlayerConfig config) {
        this.context = context;
        this.config = config;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public PlayerConfig getConfig() {
        return config;
    }

    /**
     * Wires every callback to this object. It also applies a surface or holder set while no player
     * existed, so a view attached before the first source, or before a release, still shows video.
     */
    private MediaPlayer ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (listener != null) {
                        // The platform player applies rotation itself and reports square pixels.
                        listener.onVideoSizeChanged(width, height, 0, 1f);
                    }
                }
            });
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            } else if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }
        return mediaPlayer;
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        this.focusListener = listener;
    }

    @Override
    public boolean setDataUri(String uri, int mediaType) {
        // A blank address returns false and leaves the player and the flags untouched.
        if (uri == null || uri.trim().length() == 0) {
            return false;
        }
        MediaPlayer mp = ensurePlayer();
        // setDataSource is allowed only in the platform's Idle state, so any earlier source is
        // reset first.
        if (sourceSet || state != PlayerState.IDLE) {
            mp.reset();
        }
        // Cleared before the attempt, so a failed set leaves the engine with no source and prepare
        // does nothing.
        sourceSet = false;
        prepared = false;
        pendingSeek = -1;
        state = PlayerState.IDLE;
        try {
            if (uri.startsWith("file://")) {
                mp.setDataSource(Uri.parse(uri).getPath());
            } else if (uri.startsWith("/")) {
                mp.setDataSource(uri);
            } else if (uri.startsWith("content://") || uri.startsWith("android.resource://")) {
                mp.setDataSource(context, Uri.parse(uri));
            } else {
                mp.setDataSource(uri);
            }
        } catch (Exception e) {
            Logger.e(TAG, "setDataUri failed: " + uri, e);
            // The reset puts the platform player back in Idle so the next setDataUri can set a
            // source.
            mp.reset();
            return false;
        }
        sourceSet = true;
        return true;
    }

    @Override
    public void prepare() {
        if (!sourceSet || mediaPlayer == null) {
            return;
        }
        prepared = false;
        // PREPARING is reported before prepareAsync. The result arrives later through onPrepared
        // or onError.
        setState(PlayerState.PREPARING);
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Logger.e(TAG, "prepare failed", e);
            // fail resets the player and clears the source, so a new setDataUri is needed after
            // this.
            fail(new MediaPlayerError(MediaPlayerError.CODE_PREPARE, "prepare", String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void play() {
        playWhenReady = true;
        // While a source is still preparing, only the flag is set and onPrepared starts playback.
        if (prepared) {
            if (!mediaPlayer.isPlaying()) {
                start();
            }
        } else if (sourceSet && state == PlayerState.IDLE) {
            // stopped: the source is prepared again and starts once it is
            prepare();
        }
    }

    private void start() {
        requestFocus();
        try {
            // The isPlaying check avoids a second start after setPlaybackParams has already
            // started playback.
            if (speed != 1f && Build.VERSION.SDK_INT >= 23) {
                // setting the parameters starts playing
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } else {
                mediaPlayer.start();
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "start failed", e);
            return;
        }
        // If start throws, the state is left as it was.
        setState(PlayerState.READY);
    }

    @Override
    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // A paused player is not reported as buffering. Otherwise the same state is sent
            // again, so the listener still hears playWhenReady turn false.
            setState(state == PlayerState.BUFFERING ? PlayerState.READY : state);
        }
    }

    @Override
    public void resume() {
        play();
    }

    @Override
    public void stop() {
        playWhenReady = false;
        // The platform allows stop only while prepared or preparing. sourceSet stays true, so a
        // later play prepares the same source again.
        if (mediaPlayer != null && (prepared || state == PlayerState.PREPARING)) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // a source still preparing: dropped and set again
                mediaPlayer.reset();
                sourceSet = false;
            }
        }
        // With prepared cleared, position and duration read 0 and play takes the prepare path.
        prepared = false;
        pendingSeek = -1;
        abandonFocus();
        if (state != PlayerState.IDLE) {
            setState(PlayerState.IDLE);
        }
    }

    @Override
    public void reset() {
        // Clears the source, so play does nothing until setDataUri is called again.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        sourceSet = false;
        prepared = false;
        pendingSeek = -1;
        abandonFocus();
        if (state != PlayerState.IDLE) {
            setState(PlayerState.IDLE);
        }
    }

    @Override
    public void release() {
        // The next setDataUri builds a new player through ensurePlayer. The listener and the video
        // output are kept.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        sourceSet = false;
        prepared = false;
        pendingSeek = -1;
        playWhenReady = false;
        abandonFocus();
        // no state call: the owner releases when it is done with the player
        state = PlayerState.IDLE;
    }

    @Override
    public void seekTo(long milliSecs) {
        // For example, seekTo(-500) seeks to 0.
        if (milliSecs < 0) {
            milliSecs = 0;
        }
        if (prepared) {
            mediaPlayer.seekTo((int) milliSecs);
        } else {
            // Kept until onPrepared and reported by getPosition meanwhile. For example,
            // seekTo(30000) while preparing makes getPosition return 30000, and onPrepared then
            // seeks to 30000. A pending 0 is dropped, since playback starts at 0 anyway.
            pendingSeek = milliSecs;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public PlayerState getState() {
        return state;
    }

    @Override
    public long getPosition() {
        if (prepared) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return pendingSeek > 0 ? pendingSeek : 0;
    }

    @Override
    public long getDuration() {
        if (prepared) {
            try {
                // The platform returns -1 when the duration is unknown, for example for a live
                // stream; that is reported as 0.
                return Math.max(0, mediaPlayer.getDuration());
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void setSpeed(float speed) {
        // A speed of zero or less is ignored. It is applied at once only while playing, because
        // setting the parameters on a paused player would start it; otherwise the next start
        // applies it.
        if (speed <= 0) {
            return;
        }
        this.speed = speed;
        if (Build.VERSION.SDK_INT >= 23 && isPlaying()) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } catch (RuntimeException e) {
                Logger.e(TAG, "setSpeed failed", e);
            }
        }
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        releaseSurface();
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        releaseSurface();
        surfaceHolder = null;
        // A null texture leaves the player with no output.
        surface = surfaceTexture == null ? null : new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        // A view whose texture is not available yet is ignored, so the caller must call again once
        // it is.
        if (textureView != null && textureView.getSurfaceTexture() != null) {
            setSurfaceTexture(textureView.getSurfaceTexture());
        }
    }

    @Override
    public void clearSurface() {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // The player is detached before the surface is released, so it never draws into a
            // released surface.
            mediaPlayer.setSurface(null);
        }
        releaseSurface();
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void requestFocus() {
        if (!focusHeld && audioManager != null) {
            // If focus is denied, playback still goes ahead and the next start asks again.
            focusHeld = audioManager.requestAudioFocus(focusRelay, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    private void abandonFocus() {
        if (focusHeld && audioManager != null) {
            audioManager.abandonAudioFocus(focusRelay);
        }
        focusHeld = false;
    }

    /**
     * Notifies the listener even when the state has not changed.
     */
    private void setState(PlayerState newState) {
        state = newState;
        if (listener != null) {
            listener.onStateChanged(this, playWhenReady, newState);
        }
    }

    /**
     * Returns the platform player to Idle and clears the source. IDLE is announced before onError,
     * so the listener's error handler already sees the idle state.
     */
    private void fail(MediaPlayerError error) {
        prepared = false;
        sourceSet = false;
        pendingSeek = -1;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        abandonFocus();
        setState(PlayerState.IDLE);
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    // ----- platform callbacks -----

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The pending seek is issued before the listener hears onPrepared, so the listener sees
        // the seeked position.
        prepared = true;
        if (listener != null) {
            listener.onAudioSessionId(this, mp.getAudioSessionId());
        }
        if (pendingSeek > 0) {
            mp.seekTo((int) pendingSeek);
        }
        pendingSeek = -1;
        // Set without telling the listener, so onPrepared already sees READY. The change is
        // announced afterwards, either by start or by the setState below.
        state = PlayerState.READY;
        if (listener != null) {
            listener.onPrepared(this);
        }
        // the listener may have stopped, reset or released the player
        if (prepared && mediaPlayer == mp && playWhenReady && !mp.isPlaying()) {
            start();
        } else if (prepared && mediaPlayer == mp) {
            setState(PlayerState.READY);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion after a stop or reset is ignored.
        if (!prepared) {
            return;
        }
        // ENDED is reported with playWhenReady false. A later play calls start, which the platform
        // restarts from the beginning.
        playWhenReady = false;
        setState(PlayerState.ENDED);
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "onError what " + what + " extra " + extra);
        // Each known extra code is given a word; any other code is shown as its number, for
        // example extra 0 becomes "0".
        String name = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "server died" : "media error";
        String detail;
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                detail = "io";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                detail = "malformed";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                detail = "unsupported";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                detail = "timed out";
                break;
            default:
                detail = String.valueOf(extra);
                break;
        }
        fail(new MediaPlayerError(what, extra, name, detail));
        // handled: no onCompletion after it
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferUpdate(this, percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The end of buffering returns to READY only if the state is still BUFFERING, so a pause
        // or stop during buffering is not overwritten. Returning false leaves the info unhandled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(PlayerState.BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == PlayerState.BUFFERING) {
            setState(PlayerState.READY);
        }
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (!prepared) {
            return;
        }
        // SEEK_COMPLETE is followed at once by READY. The second prepared check covers a listener
        // that stops or resets the player while handling SEEK_COMPLETE.
        setState(PlayerState.SEEK_COMPLETE);
        if (prepared) {
            setState(PlayerState.READY);
        }
    }
}
