/*
 * Bound service that plays one media URL through a single MediaPlayer, using a complete local file
 * when one exists and otherwise streaming the remote URL while DownloadManager2 downloads it.
 * prepared() resets the player and picks the source; onPrepared then starts any pending download,
 * reports the duration, seeks to savedPosition and starts playback. Download progress is forwarded
 * as a buffer percentage, and once 200 KB have arrived the player is reloaded from the local cache
 * at the saved position; on success it switches again to the finished file. While playing, a
 * Handler re-posts MSG_PROGRESS every 333 ms to push position updates. The PlayerState field
 * decides which calls are allowed to act on the player.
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

import com.valrevio.kdtk.component.download.DownloadCallback;
import com.valrevio.kdtk.component.download.DownloadManager2;
import com.valrevio.kdtk.offline.OfflineDownloadItem;
import com.valrevio.kdtk.user.LocalFileCache;
import com.valrevio.kdtk.util.AppPaths;

import java.io.IOException;

/**
 * 多媒体离线播放服务<br>
 * 匹配控件:MediaPlayerControl<br>
 * 匹配监听:PlayerStateListener<br>
 */
public class MediaPlayerOfflineService extends Service implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayerControl {

    /**
     * Hands bound clients the service instance itself, so they call its methods directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerOfflineService getService() {
            return MediaPlayerOfflineService.this;
        }
    }

    public static final int MSG_PROGRESS = 0x01;
    /**
     * 200 * 1024 = 204800 bytes downloaded before playback switches to the partial local file.
     */
    public static final int BUFFER_THRESHOLD_BYTES = 200 * 1024;

    /**
     * 播放器状态 <li>IDEL</li><li>PREPARING</li><li>PREPARED</li>
     * <li>COMPLETE</li> <br>
     * IDEL --> prepared --> PREPARING --> onPrepared --> PREPARED --> onCompletion --> COMPLETE<br>
     * onError() resets to IDEL
     */
    public enum PlayerState {
        PLAYER_IDEL, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_COMPLETE
    }

    private LocalBinder binder = new LocalBinder();

    private MediaPlayer mediaPlayer;

    private PlayerState state = PlayerState.PLAYER_IDEL;

    private MediaPlayerOnlineService.PlayerStateListener playbackListener;

    /**
     * Percentage from 0 to 100 reported to the listener and returned by getBufferPercentage.
     */
    private int bufferPercent;

    private DownloadManager2 downloadManager;

    /**
     * Download callbacks act only when their URL equals this one.
     */
    private String currentUrl;

    /**
     * Makes the switch to the partial file happen at most once per URL; playForChange clears it.
     */
    private boolean bufferReached = false;

    /**
     * Only ever grows through updateDuration; playForChange resets it to 0.
     */
    private int duration;

    /**
     * Position captured before a reset, then restored by restorePosition after the next prepare.
     */
    private int savedPosition;

    /**
     * Set when streaming remotely, so the download starts only after the first successful prepare.
     */
    private boolean pendingDownload;

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PROGRESS:
                if (playbackListener != null && mediaPlayer != null) {
                    playbackListener.updateProgress(getCurrentPosition(),
                            getDuration());
                }
                // Re-posts itself, so updates continue until removeMessages is called in pause,
                // completion, error, seek drag or destroy.
                progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 333);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadManager != null) {
            // Clears the callback so the download manager stops calling into this destroyed
            // service.
            downloadManager.setDownLoadCallback(null);
        }
        progressHandler.removeMessages(MSG_PROGRESS);
        releasePlayer();
    }

    private boolean isPreparing() {
        // && binds tighter than ?:, so the ternary wraps the whole condition.
        return mediaPlayer != null
                && PlayerState.PLAYER_PREPARING == this.state ? true : false;

    }

    private boolean isReady() {
        return mediaPlayer != null
                && (PlayerState.PLAYER_PREPARED == this.state || PlayerState.PLAYER_COMPLETE == this.state) ? true
                : false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    private void reloadSource(String url) {
        // The position is read before stop and reset, because reset loses it.
        this.savedPosition = getCurrentPosition();
        mediaPlayer.stop();
        mediaPlayer.reset();
        state = PlayerState.PLAYER_PREPARING;
        setLocalSource(url);
    }

    private void ensureDownloadManager() {
        if (downloadManager == null) {
            downloadManager = DownloadManager2.getDownloadManager(AppPaths.DOWNLOAD_DIR + "/");
            downloadManager.setDownLoadCallback(new DownloadCallback() {
                @Override
                public void onLoading(String url, long total, long current,
                        long speed) {
                    if (url.equals(currentUrl)) {
                        if (playbackListener != null) {
                            // For example, 102400 of 409600 bytes gives 25.
                            bufferPercent = Math.round(current * 1.0f / total
                                    * 100.0f);
                            playbackListener.onBufferUpdate(bufferPercent);
                        }
                        // Fires on the first progress report at or above 204800 bytes for the
                        // current URL.
                        if (current >= BUFFER_THRESHOLD_BYTES && !bufferReached) {
                            bufferReached = true;
                            reloadSource(url);
                        }
                    }
                }

                @Override
                public void onSuccess(OfflineDownloadItem entity) {
                    if (entity.getUrl().equals(currentUrl)) {
                        if (playbackListener != null) {
                            playbackListener.onBufferUpdate(100);
                            switchToCompleteSource(entity.getUrl());
                        }

                    }
                }
            });
        }
    }

    private void switchToCompleteSource(String url) {
        // Switches only while a player exists and is preparing, prepared or complete.
        if (this.isReady() || this.isPreparing()) {
            this.savedPosition = getCurrentPosition();
            mediaPlayer.stop();
            mediaPlayer.reset();
            state = PlayerState.PLAYER_PREPARING;
            setLocalSource(url);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = PlayerState.PLAYER_COMPLETE;
        progressHandler.removeMessages(MSG_PROGRESS);

        // Rewinds so that the next start plays from the beginning.
        mediaPlayer.seekTo(0);
        savedPosition = 0;
        if (playbackListener != null) {
            playbackListener.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        // In IDEL state isReady is false, so start and seekTo are ignored until the next prepare.
        state = PlayerState.PLAYER_IDEL;
        progressHandler.removeMessages(MSG_PROGRESS);
        if (playbackListener != null) {
            playbackListener.onError();
        }
        // Returning true keeps MediaPlayer from also invoking its completion listener.
        return true;
    }

    private void updateDuration() {
        // Keeps the largest duration reported so far, so reloading a source never shrinks it.
        if (duration < mediaPlayer.getDuration()) {
            duration = mediaPlayer.getDuration();
        }
    }

    private void restorePosition() {
        if (playbackListener != null) {
            playbackListener.updateProgress(savedPosition, getDuration());
            // A complete local file means the whole media is buffered, so the buffer is reported
            // as 100.
            if (LocalFileCache.getInstance().isExistLocalCompleteFile(currentUrl)) {
                bufferPercent = 100;
                playbackListener.updateProgress(getCurrentPosition(),
                        getDuration());
                playbackListener.onBufferUpdate(100);
            }
        }

        // Resumes at the position saved before the last reload; after prepared() or completion
        // this is 0.
        mediaPlayer.seekTo(savedPosition);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = PlayerState.PLAYER_PREPARED;
        updateDuration();
        // Cleared at once, so the reloads triggered by the download do not start it again.
        if (pendingDownload) {
            pendingDownload = false;
            ensureDownloadManager();
            downloadManager.download(currentUrl);
        }
        if (playbackListener != null) {
            playbackListener.onPrepared(duration);
        }
        restorePosition();
        // The player is now PREPARED, so start() passes its isReady check.
        this.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void start() {
        // Ignored until the player is prepared or complete.
        if (isReady()) {
            mediaPlayer.start();
            progressHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    @Override
    public void resumeOrPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pause();
        } else {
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
    public void seekTo(int pos) {
        // Negative positions, and any position while the player is not ready, are ignored.
        if (pos >= 0) {
            if (isReady()) {
                mediaPlayer.seekTo(pos);
            }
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
    public boolean isPrepared(String url) {
        return url.equals(currentUrl) && isReady() ? true : false;
    }

    @Override
    public boolean isHandling(String url) {
        return url.equals(currentUrl) && isPreparing() ? true : false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    private void setLocalSource(String url) {
        try {
            // LocalFileCache supplies the local data source for this URL.
            mediaPlayer.setDataSource(LocalFileCache.getInstance().getDataSource(url));
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Each failure is routed to onError, which resets the player to IDEL and notifies the
            // listener.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IOException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void prepared(String url) {
        if (playbackListener != null) {
            playbackListener.onPreparing();
        }
        currentUrl = url;
        resetPlayer();
        state = PlayerState.PLAYER_PREPARING;
        // A finished local copy is played directly; otherwise the remote URL is streamed.
        if (LocalFileCache.getInstance().isExistLocalCompleteFile(url)) {
            setLocalSource(url);
        } else {
            setRemoteSource(url);
        }
    }

    private void setRemoteSource(String url) {
        try {
            // Makes onPrepared start the download once streaming is ready.
            pendingDownload = true;
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IOException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void resetPlayer() {
        // The player is created on first use, and its listeners are bound only once.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Bind Listener
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);

        }
        // An IDEL player is not stopped; in any other state it is stopped and reset before it
        // takes a new data source.
        if (this.state != PlayerState.PLAYER_IDEL) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        bufferPercent = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (playbackListener != null && isReady()) {
            // While the user drags, the SeekBar progress is echoed as the position.
            playbackListener.updateProgress(progress, getDuration());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the periodic updates so they do not move the bar during a drag.
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isReady()) {
            final int seekPos = seekBar.getProgress();
            mediaPlayer.seekTo(seekPos);
            progressHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    @Override
    public void setOnMediaPlayerStateChange(MediaPlayerOnlineService.PlayerStateListener playStateListener) {
        this.playbackListener = playStateListener;

    }

    @Override
    public void playForChange(String url) {
        // Acts only when a player exists, is not idle and the URL differs; it clears the per-URL
        // fields before calling prepared.
        if (mediaPlayer != null && PlayerState.PLAYER_IDEL != state
                && !url.equals(currentUrl)) {
            bufferPercent = 0;
            duration = 0;
            savedPosition = 0;
            bufferReached = false;
            prepared(url);
        }
    }

    @Override
    public void stop() {

    }

}
