/*
 * Plays click-read audio tracks for bound clients, either one track at a time or a whole list in
 * order. A track is a segment of a resource file, marked by a start position (ps) and an end
 * position (pe). The service opens the file from local storage, from the cache directory or
 * through a download, then seeks to the start. The MediaController's progress reports detect the
 * end and move playback on. The play and pause calls and both listeners share the mode, current
 * track, list, pause flag and focus flag, and outcomes go out through PlaybackCallback.
 */
package com.valrevio.clickread.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.yt.ytdeep.client.dto.ClickReadTrackinfo;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.clickread.R;
import com.valrevio.clickread.manager.ClickReadManager;
import com.valrevio.clickread.model.TrackWrapper;
import com.valrevio.clickread.util.ResourcePathUtil;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.media.DownloadCallback;
import com.valrevio.media.DownloadTask;
import com.valrevio.media.MediaController;
import com.valrevio.media.MediaManager;
import com.valrevio.media.Player;
import com.valrevio.media.PlayerError;
import com.valrevio.media.PlayerFactory;
import com.valrevio.media.PlayerListenerAdapter;
import com.valrevio.media.PlayerWrapper;

import java.io.File;
import java.util.List;

/**
 * 课文播放Service，负责阅读中音频的播放
 */
public class ClickReadPlayerService extends Service implements MediaController.PlaybackProgressListener {

    /**
     * 播放服务播放模式
     */
    // 单条录音播放模式，播放完毕后停止
    private static final int MODE_SINGLE_TRACK = 17;
    // 播放录音列表模式，播放完毕后自动播放下一条
    private static final int MODE_TRACK_LIST = 18;

    // 播放模式
    private int playMode;

    /* 媒体播放器，播放网络录音/本地录音 */
    private PlayerWrapper player;
    /* 播放器事件监听器 */
    private PlayerEventListener playerListener;

    /* 播放进度控制器 */
    private MediaController mediaController;

    /**
     * Track being played or about to be. playNext and the listeners read it, so it must be set
     * before play is called; playTrackList can instead pick the first list entry.
     */
    private TrackWrapper currentTrack;
    /**
     * Used only in list mode; playNext finds currentTrack in it by equals to locate the next
     * entry.
     */
    private List<ClickReadTrackinfo> trackList;

    /**
     * Set by pause only when something was actually playing, and cleared by each play call; while
     * set, list mode does not advance.
     */
    private boolean paused = false;
    /**
     * Set when audio focus is lost; the next playTrackList then restarts from the first track and
     * clears it.
     */
    private boolean focusLost = false;

    /* 当前播放录音的回调 */
    private PlaybackCallback callback;

    /**
     * Supplies the player, the download directory and the cache that onError evicts from.
     */
    private MediaManager mediaManager;

    /**
     * Resource id of the last prepared sound track; the download callback compares against it to
     * drop downloads for a resource that is no longer current.
     */
    private Long currentResId;

    /* 音频管理焦点变化监听 */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Transient and permanent loss both pause playback and report a track error; other
            // values, including focus gain, leave playback as it is.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    setFocusLost();
                    pause();
                    if (callback != null && currentTrack != null) {
                        callback.onTrackError(currentTrack.getTrack());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    // Binder given to clients
    private final LocalBinder binder = new LocalBinder();

    /**
     * 设置音频播放监听器
     */
    public void setCallback(PlaybackCallback listener) {
        this.callback = listener;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Clients in the same process get the service itself through this binder and call its
        // methods directly.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaManager = MediaManager.getInstance();

        // The player is built once per service instance and wrapped, so that the listener, focus
        // handling and diagnosis can attach to it.
        Player mediaPlayer = PlayerFactory.create(this, mediaManager);
        // 设置播放器
        player = new PlayerWrapper(mediaPlayer);

        player.setDiagnosisHelper(new DiagnosisHelper());
        // 设置监听器
        playerListener = new PlayerEventListener();
        player.addListener(playerListener);

        // 音频焦点监听器
        player.setOnAudioFocusChangeListener(audioFocusListener);

        // 监听播放进度变化，控制录音播放顺序
        mediaController = new MediaController(player);
        mediaController.setProgressListener(this);

        // Started here and stopped in onDestroy; its progress reports drive onProgressChanged,
        // which ends each track at its pe rather than at the end of the file.
        mediaController.start();
    }

    @Override
    public void onProgressChanged(long position, long duration) {
        // Advances once position is within 500 of the track end, in the same units as position.
        // Example: pe 12000 triggers playNext from position 11501 onward.
        if (!hasNoTrack() && position > currentTrack.getTrack().getPe().intValue() - 500) {
            playNext();
        }
    }

    /**
     * Ends the current track. In single mode it stops and reports onTrackFinished; in list mode it
     * moves to the next entry, or reports onPlaylistEnd after the last one. Called from both
     * onProgressChanged and onCompletion.
     */
    public void playNext() {
        if (playMode == MODE_SINGLE_TRACK) {
            stopPlayer();

            if (callback != null) {
                callback.onTrackFinished(currentTrack.getTrack());
            }
        } else if (playMode == MODE_TRACK_LIST) {
            // A paused list must not advance, and without a list there is nothing to advance to.
            if (paused || trackList == null) {
                return;
            }

            int curPlayTrackIndex = trackList.indexOf(currentTrack.getTrack());
            // If the current track is no longer in the list, nothing happens and playback
            // continues.
            if (curPlayTrackIndex > -1) {
                if (curPlayTrackIndex == (trackList.size() - 1)) {
                    stopPlayer();

                    if (callback != null) {
                        callback.onPlaylistEnd();
                    }
                } else {
                    ClickReadTrackinfo curTrack = trackList.get(curPlayTrackIndex);
                    ClickReadTrackinfo nextTrack = trackList.get(curPlayTrackIndex + 1);

                    // 如果是同一个资源的相邻的片段，可以继续播放
                    if (nextTrack.getPs() - curTrack.getPe() <= 500
                            && curTrack.getResId().equals(nextTrack.getResId())) {
                        // The next segment is in the same resource and starts at most 500 after
                        // this one ends, so the player keeps running and only the current track
                        // changes. Example: pe 12000 and ps 12300 differ by 300. Overlapping
                        // segments also pass, because the difference is then negative.
                        currentTrack = new TrackWrapper(trackList.get(curPlayTrackIndex + 1));

                        if (callback != null) {
                            callback.onTrackChanged(currentTrack.getTrack());
                        }
                    } else {
                        // Otherwise the player is stopped and the next track is prepared from
                        // scratch, which seeks to its ps.
                        stopPlayer();

                        currentTrack = new TrackWrapper(trackList.get(curPlayTrackIndex + 1));
                        prepareCurrentTrack();

                        if (callback != null) {
                            callback.onTrackChanged(currentTrack.getTrack());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The controller was built on this player, so it is stopped before the player is released
        // and cleared.
        mediaController.stop();

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * 播放当前录音
     */
    public void play() {
        // Replays currentTrack in single mode, so currentTrack must already be set.
        paused = false;

        playMode = MODE_SINGLE_TRACK;

        // 处理当前正在播放的资源
        if (player != null && player.isPlaying()) {
            stopPlayer();
        }

        prepareCurrentTrack();
    }

    /**
     * Loads currentTrack into the player and starts it. The source is the resource file if it
     * exists, else the cache directory, else a download. Does nothing if the player has been
     * released.
     */
    private void prepareCurrentTrack() {
        if (player != null) {
            // Only sound resources can be played; any other type shows a tip and reports an error.
            if (!ResourceDTO.RESOURCE_TYPE_SOUND.equals(currentTrack.getTrack().getType())) {
                CustomToast.showToast(getString(R.string.no_support_resource_type_tips));
                if (callback != null) {
                    callback.onTrackError(currentTrack.getTrack());
                }

                return;
            }

            // Recorded before any download starts, so the download callback can tell whether this
            // resource is still wanted.
            currentResId = currentTrack.getTrack().getResId();

            player.stop();

            File resourceFile = ClickReadManager.getInstance().getResourceFile(File.separator + currentResId);
            File cacheFileDir = new File(ClickReadManager.getInstance().getCacheDir() + File.separator + currentResId);

            // Offline with no local copy the file cannot be loaded, so the method fails early.
            if (NetworkType.isNetworkNoConnection() && !resourceFile.exists() && !cacheFileDir.exists()) {
                CustomToast.showToast(getString(R.string.network_error_try_again_later));

                if (callback != null) {
                    callback.onTrackError(currentTrack.getTrack());
                }

                return;
            }

            boolean preparedSuccess = false;
            if (resourceFile.exists()) {
                preparedSuccess = player.prepare(resourceFile.getAbsolutePath(), -1);
            } else if (cacheFileDir.exists()) {
                preparedSuccess = player.prepare(cacheFileDir.getAbsolutePath(), -1);
            } else {
                // The tip appears only when the network type is 2 and the manager's flag says it
                // has not been shown; the download goes ahead either way.
                int networkType = NetworkType.determineNetworkType(this);
                if (networkType == 2 && !ClickReadManager.getInstance().isMobileTipShown()) {
                    CustomToast.showToast(getString(R.string.download_tip_net_mobile_1));

                    ClickReadManager.getInstance().setMobileTipShown(true);
                }

                // The download runs asynchronously, so this method returns here and playback
                // starts in onDownloaded.
                new DownloadTask(currentTrack.getTrack().getResId(),
                        currentTrack.getTrack().getResSign(), mediaManager.getDownloadDir(),
                        ResourcePathUtil.getPath(currentTrack.getTrack().getResId(), currentTrack.getTrack().getResSign()), 0, new DownloadCallback() {
                    @Override
                    public void onDownloaded(String uri, Long resId) {
                        // A finished download is dropped if the player was released or another
                        // resource has been prepared since.
                        if (this.isValid(resId)) {
                            // The uri is kept on the track so that onError can evict it from the
                            // media cache.
                            currentTrack.setUri(uri);

                            startPlayback(player.prepare(uri, -1));
                        }
                    }

                    @Override
                    public boolean isValid(Long resId) {
                        return player != null && currentResId != null && currentResId.equals(resId);
                    }
                });

                return;
            }

            startPlayback(preparedSuccess);
        }
    }

    /**
     * Starts the player only when prepare succeeded, but reports onTrackStarted in both cases.
     */
    private void startPlayback(boolean success) {
        if (success) {
            player.setPlayWhenReady(true);
            player.start();
        }

        if (callback != null) {
            callback.onTrackStarted(currentTrack.getTrack());
        }
    }

    /**
     * 播放某一个录音
     */
    public void playTrack(ClickReadTrackinfo trackinfo) {
        paused = false;

        playMode = MODE_SINGLE_TRACK;

        // Replaces the current track, switches to single mode and prepares it.
        currentTrack = new TrackWrapper(trackinfo);

        prepareCurrentTrack();
    }

    /**
     * 播放指定录音列表
     */
    public void playTrackList(List<ClickReadTrackinfo> list) {
        paused = false;

        playMode = MODE_TRACK_LIST;

        trackList = list;

        // The current track is kept, and prepared again from its ps, only if it is in the new list
        // and focus was not lost. Otherwise the first entry is used, so the list must not be empty
        // in that case.
        if (currentTrack == null || !list.contains(currentTrack.getTrack()) || focusLost) {
            currentTrack = new TrackWrapper(trackList.get(0));
            focusLost = false;
        }

        if (callback != null) {
            callback.onTrackChanged(currentTrack.getTrack());
        }

        prepareCurrentTrack();
    }

    /**
     * 音频焦点失去
     */
    public void setFocusLost() {
        focusLost = true;
    }

    /**
     * 停止播放
     */
    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // paused is set only when something was actually playing, so pausing a stopped player
        // leaves list mode free to advance.
        if (player != null && player.isPlaying()) {
            paused = true;

            player.pause();
        }
    }

    /**
     * 判断是否正在播放
     */
    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 判断当前播放是否为空
     */
    private boolean hasNoTrack() {
        return currentTrack == null || currentTrack.getTrack() == null;
    }

    /**
     * 播放器回调
     */
    class PlayerEventListener extends PlayerListenerAdapter {

        @Override
        public void onPrepared(Player mp) {
            super.onPrepared(mp);

            // A track starting at position 0 is ready at once. Any other track seeks to ps first,
            // and its readiness is reported from onStateChanged after the seek.
            if (!hasNoTrack() && player != null) {
                if (currentTrack.getTrack().getPs().intValue() == 0) {
                    if (callback != null) {
                        callback.onTrackReady(currentTrack.getTrack());
                    }
                } else {
                    // 直接将播放位置定位到录音起点
                    player.seekTo(currentTrack.getTrack().getPs().intValue());
                }
            }
        }


        @Override
        public void onAudioSessionId(Player mp, int audioSessionId) {
            super.onAudioSessionId(mp, audioSessionId);
        }

        @Override
        public void onCompletion(Player mp) {
            super.onCompletion(mp);

            // Reaching the real end of the file ends the track the same way as reaching pe.
            if (!hasNoTrack()) {
                playNext();
            }
        }

        @Override
        public void onBufferingUpdate(Player mp, int percentage) {
            super.onBufferingUpdate(mp, percentage);
        }

        @Override
        public void onError(Player mp, PlayerError error) {
            super.onError(mp, error);

            CustomToast.showToast(getString(R.string.load_data_fail));

            // Evicts the track's cached uri so that a retry fetches it again, then reports the
            // error.
            mediaManager.removeCache(currentTrack.getUri());

            if (callback != null) {
                callback.onTrackError(currentTrack.getTrack());
            }
        }

        @Override
        public void onStateChanged(Player mp, boolean playWhenReady, Player.PlayerState playbackState) {
            super.onStateChanged(mp, playWhenReady, playbackState);

            // 已经定位到播放位置
            if (playbackState == Player.PlayerState.SEEK_COMPLETE ||
                    playbackState == Player.PlayerState.READY) {
                // Reports readiness after a seek or when the player becomes ready, so a track with
                // ps 0 can be reported both here and from onPrepared.
                if (callback != null) {
                    callback.onTrackReady(currentTrack.getTrack());
                }
            }
        }
    }

    public class LocalBinder extends Binder {
        public ClickReadPlayerService getService() {
            return ClickReadPlayerService.this;
        }
    }

    /**
     * Events for the single bound client; each notification is skipped while no callback is set.
     */
    public interface PlaybackCallback {
        void onTrackChanged(ClickReadTrackinfo track);

        void onTrackFinished(ClickReadTrackinfo trackInfo);

        void onTrackReady(ClickReadTrackinfo track);

        void onTrackError(ClickReadTrackinfo track);

        void onPlaylistEnd();

        void onTrackStarted(ClickReadTrackinfo trackInfo);
    }
}
