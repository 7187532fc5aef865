/*
 * Plays one online audio or video stream at a time for clients that bind to it and receive this
 * instance through LocalBinder. prepared(url) drives the player from idle through preparing, then
 * into prepared, where playback starts on its own. The service reports back through a single
 * PlayerStateListener: buffering, progress, completion, pause and errors. While playing, a handler
 * message loop repeats every 333 ms to push the position and duration to the listener. Pausing,
 * stopping, completing, failing, a seek-bar drag and onDestroy each cancel that loop.
 */
package com.valrevio.kdtk.media;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.SeekBar;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.NetworkUtil;

import java.io.IOException;

public class MediaPlayerOnlineService extends Service implements MediaPlayer.OnBufferingUpdateListener,
                MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
                SeekBar.OnSeekBarChangeListener, MediaPlayerControl {

    /**
     * The message code for the repeating progress tick that progressHandler handles.
     */
    public static final int MSG_PROGRESS = 0x1;

    private MediaPlayer mediaPlayer;
    
    private PlayerStateListener listener;
    
    private LocalBinder binder = new LocalBinder();
    
    /**
     * Tracks the player's life cycle apart from MediaPlayer itself. isPlayable, isPreparing,
     * initPlayer, playForChange and stop all decide what to do from this value.
     */
    private PlayerState state = PlayerState.PLAYER_IDEL;
    
    public class LocalBinder extends Binder {
        public MediaPlayerOnlineService getService() {
            return MediaPlayerOnlineService.this;
        }
    }
    
    public static enum PlayerState{
       PLAYER_IDEL,PLAYER_PREPARING,PLAYER_PREPARED,PLAYER_COMPLETE;
    }
    
    public static interface PlayerStateListener {
        public void updateProgress(int progress, int duration);
        public void onComplete();
        public void onError();
        public void onPause();
        public void onPrepared(int duration);
        public void onPreparing();
        public void onBufferUpdate(int percent);
    }
    
    /**
     * The URL last passed to prepared(). stop() keeps it, so isPrepared and isHandling compare
     * against it only together with the current state.
     */
    private String currentUrl;
    private int bufferPercent;
    /**
     * Cached in onPrepared and returned by getDuration. It is not cleared by stop or by an error.
     */
    private int duration;

    /**
     * Also clears the reference, so a later initPlayer builds a fresh player with its listeners
     * attached.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressHandler.removeMessages(MSG_PROGRESS);
        releasePlayer();
    }
    
    private boolean isPreparing(){
        return mediaPlayer != null && PlayerState.PLAYER_PREPARING == state;
    }

    /**
     * Completed media still counts as playable, because onCompletion may have rewound it to 0 and
     * start() can replay it.
     */
    private boolean isPlayable() {
        return mediaPlayer != null
               && (PlayerState.PLAYER_PREPARED == state || PlayerState.PLAYER_COMPLETE == state);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.bufferPercent = percent;
        if (listener != null) {
            listener.onBufferUpdate(percent);
        }
    }
    
    /**
     * Any gap under 3 seconds counts as the end. With a total of 180000 and a position of 178500,
     * the gap is 1500, which gives true. A position of 60000 gives false. A total of 0 always
     * gives false.
     */
    private boolean isNearEnd(long position, long total){
        return total > 0 && Math.abs(total - position) < 3000;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = PlayerState.PLAYER_COMPLETE;
        progressHandler.removeMessages(MSG_PROGRESS);
        // A completion callback far from the known duration is treated as a stream that stopped
        // early. It is reported as a pause, with a network toast when offline, rather than as a
        // finished track.
        if (isNearEnd(getCurrentPosition(), duration)) {
            // Rewinds so that a later start() plays from the beginning.
            mediaPlayer.seekTo(0);
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            if (!NetworkUtil.isNetworkConnected()) {
                CustomToast.showToast(getString(R.string.network_error_try_again_later));
            }
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = PlayerState.PLAYER_IDEL;
        progressHandler.removeMessages(MSG_PROGRESS);
        if (!NetworkUtil.isNetworkConnected()) {
            CustomToast.showToast(getString(R.string.network_is_not_vaild));
        }
        if (listener != null) {
            listener.onError();
        }
        // The errored player is reset so the next prepared(url) can set a data source on it.
        mp.reset();
        // Returning true keeps MediaPlayer from also calling onCompletion after this error.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = PlayerState.PLAYER_PREPARED;
        // Read from the prepared player. Before this point MediaPlayer cannot report a reliable
        // duration.
        duration = mediaPlayer.getDuration();
        if (listener != null) {
            listener.onPrepared(duration);
        }
        progressHandler.sendEmptyMessage(MSG_PROGRESS);
        start();
    }
    
    /**
     * Uses the looper of the thread that creates the service. Each MSG_PROGRESS reposts itself
     * after 333 ms, so updates continue about three times a second until removeMessages cancels
     * them.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (listener != null && mediaPlayer != null) {
                        listener.updateProgress(getCurrentPosition(),getDuration());
                    }
                    progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 333);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void start() {
        // Does nothing while idle or still preparing. During preparing, onPrepared calls start()
        // itself once the stream is ready.
        if (isPlayable()) {
            mediaPlayer.start();
            progressHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    @Override
    public void resumeOrPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pause();
        }else {
            start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            progressHandler.removeMessages(MSG_PROGRESS);
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        // Negative positions are ignored, and so is any seek before the media is prepared.
        if(position>=0&&isPlayable()){
            mediaPlayer.seekTo(position);
        }
        
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return Integer.valueOf(0);
    }
    
    @Override
    public boolean isPrepared(String url){
        // url must be non-null, because equals is called on it. True only for the current URL once
        // it is prepared or completed.
        return url.equals(currentUrl) && isPlayable();
    }
    
    @Override
    public boolean isHandling(String url){
        return url.equals(currentUrl) && isPreparing();
    }

    @Override
    public void prepared(String url) {
        // Stops a second request for the same URL from restarting a preparation that is already
        // running.
        if (isHandling(url)) {
            return;
        }
        if (listener != null) {
            listener.onPreparing();
        }
        currentUrl = url;
        initPlayer();
        // Set before prepareAsync, so that an onPrepared or onError callback overwrites it later.
        this.state = PlayerState.PLAYER_PREPARING;
        boolean started = false;
        try {
            mediaPlayer.setDataSource(currentUrl);
            mediaPlayer.prepareAsync();
            started = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On any synchronous failure, the player goes back to idle and reset, so the next
        // prepared() can set a data source again.
        if (!started) {
            state = PlayerState.PLAYER_IDEL;
            mediaPlayer.reset();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
        // A player in the idle state is either new or has already been reset by stop, onError or a
        // failed prepare. Only the other states need a reset before setDataSource.
        if(state != PlayerState.PLAYER_IDEL){
            mediaPlayer.reset();
        }
        bufferPercent = 0;
    }

    @Override
    public void setOnMediaPlayerStateChange(PlayerStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reports the thumb position while the user drags. Progress is treated as a position in
        // the same units as duration.
        if(listener != null && isPlayable()){
            listener.updateProgress(progress, getDuration());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic updates, so they cannot move the thumb away from the user's finger
        // during a drag.
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(isPlayable()){
            int seekPos = seekBar.getProgress();
            // The seek bar's progress is used directly as the player position, and then the
            // progress loop resumes.
            mediaPlayer.seekTo(seekPos);
            progressHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }
    

    @Override
    public void playForChange(String url) {
        // Acts only when a stream is loaded or loading and the URL is different. Otherwise the
        // call does nothing.
        if (mediaPlayer != null && PlayerState.PLAYER_IDEL != state) {
            if (!url.equals(currentUrl)) {
                bufferPercent = 0;
                prepared(url);
            }
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null && PlayerState.PLAYER_IDEL != state) {
            progressHandler.removeMessages(MSG_PROGRESS);
            state = PlayerState.PLAYER_IDEL;
            bufferPercent = 0;
            mediaPlayer.reset();
        }
    }
}
