/*
 * Runs audio and video playback as a locally bound Android service: clients bind through
 * LocalBinder, hand over a list of MediaItem, and call one of the play variants. Each play moves
 * the PlaylistManager cursor, checks the network, loads saved progress from an ORMLite table,
 * resolves remote addresses through ResourceUriFetcher, and then loads the URI into a
 * MediaPlayerWrapper. Player callbacks return through PlayerEventListener, which seeks to the
 * restored position once prepared, advances by loopMode on completion, retries remote errors up to
 * MAX_RETRY_COUNT times and broadcasts state changes locally. A PlaybackProgressTracker keeps
 * lastPosition current, and that value is saved per resource id on completion and on destroy. The
 * itemLoading flag is shared by play and the network checks, which clear it to block a load; a
 * sleep timer thread, the notification, headset unplugging and audio focus changes all steer the
 * same player.
 */
package com.valrevio.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.application.MrApplication;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.diagnosis.DiagnosisLogger;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.diagnosis.model.ResourceViewEvent;
import com.valrevio.notification.AudioNotification;
import com.valrevio.compat.VersionUtils;
import com.valrevio.util.UriSchemeUtil;
import com.valrevio.kdtk.receiver.HeadsetReceiver;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.download.OfflineResourceManager;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.PlaybackProgress;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.media.MediaItem;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerError;
import com.valrevio.media.MediaPlayerWrapper;
import com.valrevio.media.PlaybackProgressTracker;
import com.valrevio.media.PlayerConfig;
import com.valrevio.media.PlayerListenerAdapter;
import com.valrevio.media.PlaylistManager;
import com.valrevio.media.ResourceUriFetcher;
import com.valrevio.media.UriResolveCallback;
import com.valrevio.mediator.MediatorConfig;
import com.valrevio.mediator.R;
import com.valrevio.mediator.ServerPlayerTypeSource;
import com.valrevio.mediator.event.MediatorEvent;
import com.valrevio.mediator.event.ResourceEvent;

import java.sql.SQLException;
import java.util.List;

/**
 * 播放器服务
 */
public class MediaPlayerService extends Service implements PlaybackProgressTracker.OnPlaybackProgressListener {
    
    private static final String TAG               = "MediaPlayerService";

    /**
     * Loop modes read only by PlayerEventListener.onCompletion: LOOP_ONE replays the current item,
     * LOOP_ALL calls playNext, LOOP_STOP_AT_END advances until the last item and then parks at 0;
     * any other value makes completion do nothing.
     */
    public static final int     LOOP_ONE          = 0x01;
    public static final int     LOOP_ALL          = 0x02;
    // 顺序播放，播放完最后一个视频后停止播放
    public static final int     LOOP_STOP_AT_END  = 0x03;

    /**
     * Limit on automatic replays of a remote item after player errors. retryCount goes back to 0
     * on play(int), playNext, playPrevious and on completion, so the limit counts repeated
     * failures while one item stays current.
     */
    public static final int     MAX_RETRY_COUNT   = 10;

    /**
     * Actions for LocalBroadcastManager intents: the play-state one carries extras "playState"
     * (the enum name) and "isPlaying", and the meta one carries "title".
     */
    public static final String  ACTION_PLAY_STATE_CHANGED = "com.valrevio.audio.playstatechanged";
    public static final String  ACTION_META_CHANGED = "com.valrevio.audio.metachanged";

    /**
     * Null when createMediaPlayer returned null; most public methods below dereference it
     * directly, so they require initPlayer to have produced an engine.
     */
    private MediaPlayerWrapper             player;
    private PlaylistManager                playlist;
    private PlayerEventListener            playerListener;
    private AudioNotification              audioNotification;
    private OnNotificationContentClickListener notificationClickListener;
    /**
     * Holds one of the LOOP_* constants; onCreate sets LOOP_STOP_AT_END.
     */
    private int                            loopMode;

    /**
     * Rebuilt by each initPlayer; it also collects play URLs that failed (appendPlaybackErrorHosts
     * in onError), and those are handed to the next ResourceUriFetcher.
     */
    private PlayerConfig playerConfig;

    private PlaybackProgressTracker          progressMonitor;
    private PlaybackListener playbackListener;
    /**
     * Set first thing in onDestroy; the async URI callback, onCompletion and onError check it so
     * they never act on a released player.
     */
    private boolean serviceDestroyed;
    private DiagnosisLogger diagnosisLogger;
    /**
     * Set when the user taps continue in the mobile-data dialog; cleared by play(int), playNext
     * and playPrevious so a newly chosen item asks again.
     */
    private boolean mobilePlayConfirmed;
    private HeadsetReceiver           headsetReceiver;
    private HeadsetReceiver.HeadsetListener headsetListener;
    // 计时器
    private CountDownRunnable countDownTimer;
    /**
     * Only stored and returned here; the service never reads its meaning.
     */
    private int timerCountDownIndex;
    // 播放的是音频课程的音频
    private boolean lessonAudio;

    private DefaultOrmliteDbHelper dbHelper;
    /**
     * Stays null when getPlaybackProgressDao throws in onCreate; both progress methods then return
     * without doing anything.
     */
    private Dao<PlaybackProgress, Long> playbackProgressDao;

    /**
     * Last position in ms reported by the tracker; it is what tryWritePlaybackProgress saves and
     * what resumePlayback seeks back to.
     */
    private long lastPosition;
    /**
     * Position read from the database for the current item, or -1 when there is none; onPrepared
     * seeks only when it is above 0.
     */
    private long savedPosition;

    private int retryCount                 = 0;

    /**
     * Set only when a transient focus loss pauses playback that was running, so focus gain resumes
     * just that case.
     */
    private boolean resumeOnFocusGain      = false;

    // 暂停播放时记录当前播放位置
    private long suspendedPosition;
    // 是否因移动网络提示而暂停了播放
    private boolean playbackSuspended;
    /** 是否正在装载某个item */
    private boolean itemLoading;


    /**
     * Order matters: diagnosisLogger and playerListener must exist before initPlayer, because
     * initPlayer hands both to the new wrapper.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        serviceDestroyed = false;
        mobilePlayConfirmed = false;

        diagnosisLogger = new DiagnosisLogger();

        playerListener = new PlayerEventListener();
        // Paired with the false call at the end of onDestroy.
        MrApplication.getInstance().native_profileBeginOrEnd(true);
        initPlayer();

        playlist = new PlaylistManager();

        audioNotification = new AudioNotification(this);
        AudioNotification.Callback audioNotificationListener = new AudioNotificationListener();
        audioNotification.setListener(audioNotificationListener);

        this.loopMode = LOOP_STOP_AT_END;

        // 耳机插拔监听
        headsetListener = new HeadsetReceiver.HeadsetListener(){

            @Override
            public void headsetConnected() {
            }

            @Override
            public void headsetDisConnected() {
                if(player!=null){
                    player.pause();
                }
            }

        };
        headsetReceiver = new HeadsetReceiver(AndroidBase.getBaseContext(), headsetListener);
        headsetReceiver.register();
        // Subscribes this instance so onEvent receives MediatorEvent; unregistered in onDestroy.
        EventBus.register(this);

        // The helper is reference-counted by OpenHelperManager and released once in onDestroy.
        dbHelper = OpenHelperManager.getHelper(this, DefaultOrmliteDbHelper.class);
        try {
            playbackProgressDao = dbHelper.getPlaybackProgressDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到事件后, 如果当前项不是本地文件, 检查网络状态
     */
    public void onEvent(MediatorEvent event){
        // Re-runs the network check without a toast for remote items, so the mobile-data dialog
        // can appear while playing; a local file that exists is skipped.
        if(getCurrentItem()==null||!getCurrentItem().isExistFile()){
            checkNetworkBeforePlay(false);
        }
    }

    /**
     * Builds the engine for the current config and wraps it. Any earlier tracker is interrupted
     * and any earlier player released first, so only one tracker polls a live player.
     */
    public void initPlayer() {
        if (player != null) {
            progressMonitor.interrupt();
            player.release();
            player = null;
        }

        this.playerConfig = createPlayerConfig();
        MediaPlayerEngine mp = MrApplication.getInstance().createMediaPlayer(this, playerConfig);
        // If the engine cannot be created, player stays null and no new tracker is started.
        if (mp != null) {
            mp.setOnAudioFocusChangeListener(audioFocusListener);
            player = new MediaPlayerWrapper(mp);
            player.setLogger(diagnosisLogger);
            Logger.d(TAG, "Created MediaPlayer " + player);
            player.setMediaPlayerListener(playerListener);

            progressMonitor = new PlaybackProgressTracker(player);
            progressMonitor.addProgressListener(this);
            progressMonitor.start();
        }
    }

    public PlaybackProgressTracker getPlaybackProgressMonitor() {
        return progressMonitor;
    }

    /**
     * In-process binder: getService returns this instance, so callers must run in the same
     * process.
     */
    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before any teardown so callbacks already in flight return early.
        serviceDestroyed = true;
        if (player != null) {
            // Detaches progress listeners before the release below, so no progress reaches the UI
            // from a dying player.
            clearProgressListener();
        }
        Logger.d(TAG, "Service going to be destroyed");
        if (player != null) {
            progressMonitor.interrupt();
            player.release();
        }

        stopCountDown();
        removeNotification();
        if (diagnosisLogger != null) {
            diagnosisLogger.markReadyAndPersist();
            diagnosisLogger.release();
        }

        if(headsetReceiver!=null) {
            headsetReceiver.unregister();
        }
        EventBus.unregister(this);
        // Saves lastPosition for the current item; it must run before releaseHelper, because the
        // DAO needs the open helper.
        tryWritePlaybackProgress(false);
        OpenHelperManager.releaseHelper();
        dbHelper = null;
        MrApplication.getInstance().native_profileBeginOrEnd(false);
        //通知隐藏后台播放界面
        Intent localIntent = new Intent("com.valrevio.audio.bg.visible");
        localIntent.putExtra("isShow", false);
        LocalBroadcastManager.getInstance(AndroidBase.getBaseContext()).sendBroadcast(localIntent);
    }

    @Override
    public void onPlaybackProgress(long milliSecs, long duration) {
        // Cached before forwarding, so a later write or resumePlayback uses the latest position
        // even with no listener set.
        lastPosition = milliSecs;
        if (playbackListener != null) {
            playbackListener.onPlaybackProgress(milliSecs, duration);
        }
    }

    public boolean isServiceDestroyed() {
        return serviceDestroyed;
    }

    public DiagnosisLogger getLogger() {
        return diagnosisLogger;
    }

    public MediaPlayerEngine getMediaPlayer() {
        return player;
    }

    public void setPlaylist(List<MediaItem> items) {
        // Replaces the items only; nothing starts playing until a play method is called.
        playlist.setItems(items);
    }

    public List<MediaItem> getPlaylist() {
        return playlist.getItems();
    }

    public MediaItem getCurrentItem() {
        return playlist.current();
    }

    public int getCurrentItemIndex() {
        return playlist.currentIndex();
    }

    public void play() {
        // Replays whatever the playlist cursor points at, including network check, progress
        // restore and URI resolving.
        play(getCurrentItem());
    }

    public void play(boolean refreshItem) {
        // Passes refreshItem through to onNewItem; resumePlayback calls this with false.
        play(getCurrentItem(), false, refreshItem);
    }

    /**
     * 播放playlist中第index个
     *
     * @param index 索引从0开始
     */
    public void play(int index) {
        // A new selection starts fresh: it clears the mobile-data suspension, the confirmation and
        // the retry count. If moveToIndex returns null, play returns at once.
        playbackSuspended = false;
        mobilePlayConfirmed = false;
        retryCount = 0;
        MediaItem item = playlist.moveToIndex(index);
        play(item);
    }

    public void play(MediaItem item) {
        // Plays without moving the cursor; refreshItem true is what onNewItem receives.
        play(item, false, true);
    }

    /**
     * 播放指定的item，moveToItem为true时先在playlist中移动到item，找不到时仍继续播放
     */
    public void play(final MediaItem item, boolean moveToItem, boolean refreshItem) {
        // A null item or data URI returns before any state change or broadcast.
        if(item==null||item.getDataUri()==null){
            return;
        }
        String dataUri = item.getDataUri();
        if (moveToItem) {
            MediaItem item2 = playlist.moveToItem(item);
            // If the item is not found, the cursor stays put, so current below can differ from
            // item; playback still uses item.
            if (item2 == null) {
                Logger.w(TAG, String.format("Cannot find item %s in playlist, continue playing anyway", item));
            }
        }

        // Assumes a load will happen; checkNetworkBeforePlay below is what can clear it, for no
        // network or unconfirmed mobile data.
        itemLoading = true;

        MediaItem current = getCurrentItem();
        if (playbackListener != null) {
            playbackListener.onNewItem(current, refreshItem);
        }

        final ResourceDTO dto = getItemResourceDto(item);
        if (dto != null) {
            // Posted to the main-thread handler, so the diagnosis logger update and the
            // ResourceEvent post run on the main thread.
            MrApplication.getInstance().mainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    diagnosisLogger.setResourceDTO(dto, item.getDataUri(),
                            item.getFileLength(), item.getFileMd5());
                    ResourceEvent resourceEvent = new ResourceEvent();
                    resourceEvent.resource = dto;
                    EventBus.postEvent(resourceEvent);
                }
            });
        }
        // Must run before the itemLoading test, since it is the only step here that can veto the
        // load; showToast true reports a missing network.
        checkNetworkBeforePlay(true);
        // Loads savedPosition for the cursor item before prepare, so onPrepared can seek to it.
        tryReadPlaybackProgress(current);

        if (itemLoading) {
            // Resets the engine before any new data source is set; when the load is vetoed, the
            // player keeps its old media.
            player.reset();
            // A file-scheme URI loads at once. Any other URI needs the item's ResourceDTO to
            // resolve a play address, and without one nothing is loaded.
            if (UriSchemeUtil.isSchemeFile(item.getDataUri())) {
                loadItem(item);
            } else {
                final ResourceDTO resourceDTO = item.getResourceDTO();
                if (resourceDTO != null) {
                    // Arguments: resource id, its signature, URLs that failed earlier and the DTO
                    // content, so resolving can steer away from those failed URLs; the callback
                    // arrives asynchronously.
                    ResourceUriFetcher fetcher = new ResourceUriFetcher(
                            resourceDTO.getId(),
                            resourceDTO.getIdSign(),
                            playerConfig.getPlaybackErrorHosts(),
                            resourceDTO.getContent(), 0, new UriResolveCallback() {

                        @Override
                        public void getUri(String uri, Long resId) {
                            if(serviceDestroyed){
                                return;
                            }
                            // Drops a late answer: if the user moved to another item while
                            // resolving, the ids differ and the URI is ignored.
                            if(isCurrentItem(resId)){
                                // Both fields are set, so onError can record getPlayUrl as a
                                // failed URL and the retry path sees a URL scheme.
                                item.setPlayUrl(uri);
                                item.setDataUri(uri);
                                loadItem(item);
                            }
                        }

                        @Override
                        public boolean isCurrentItem(Long resId) {

                            MediaItem curItem = getCurrentItem();
                            // A null id or a current item without a DTO counts as not current.
                            if (resId != null && curItem.getResourceDTO() != null) {
                                return resId.equals(curItem.getResourceDTO().getId());
                            }
                            return false;
                        }

                    });
                }
            }
        }

        // Sent even when the load was vetoed or is still resolving, so listeners see the new title
        // at once.
        broadcastMetaChanged();
    }

    public void clearProgressListener() {
        progressMonitor.clearProgressListener();
    }

    private void loadItem(MediaItem item) {
        // On false nothing else happens; the notification is left as it was.
        boolean good = player.setDataUri(item.getDataUri(), -1);

        if (good) {
            // playWhenReady true makes prepare start playback as soon as the media is ready.
            player.setPlayWhenReady(true);
            player.prepare();

            // Audio runs as a foreground service with a notification showing the item title, while
            // video drops the notification and foreground state.
            if (item.getItemType() == MediaItem.ItemType.AUDIO) {
                showForegroundNotification();
                audioNotification.showPauseButton();
                audioNotification.setTitle(item.getTitle());
            } else {
                removeNotification();
            }
        }
    }

    public void playPrevious() {
        // Same fresh-start reset as play(int); a null result from previous() makes play return at
        // once.
        playbackSuspended = false;
        mobilePlayConfirmed = false;
        retryCount = 0;
        MediaItem item = playlist.previous();
        play(item);
    }

    public void playNext() {
        playbackSuspended = false;
        mobilePlayConfirmed = false;
        retryCount = 0;
        MediaItem item = playlist.next();
        play(item);
    }

    public void switchSpeed(float speed){
        player.setSpeed(speed);
    }

    public void pause() {
        player.pause();
    }

    /**
     * Used after the mobile-data prompt paused playback: replays the current item and seeks to the
     * position saved when it was reset.
     */
    private void resumeFromSuspended() {
        play();
        seekTo(suspendedPosition);
        playbackSuspended = false;
    }

    /**
     * 上次播放完成、播放出错的情况下 需要重头开始播放
     */
    public void resumePlayback(MediaPlayerEngine.PlayerState playerState){
        // After completion, the stored progress was written as 0, so the item restarts from the
        // beginning. After an error, the state is IDLE and the engine seeks to lastPosition, e.g.
        // 42000 ms.
        play(false);
        if(lastPosition > 0 && playerState == MediaPlayerEngine.PlayerState.IDLE){
            seekTo(lastPosition);
        }
    }

    /**
     * The thin delegates below call player directly and need initPlayer to have created an engine.
     */
    public void resume() {
        player.resume();
    }

    public void release() {
        player.release();
    }

    public void reset() {
        player.reset();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long milliSecs) {
        player.seekTo(milliSecs);
    }

    public MediaPlayerEngine.PlayerState getState() {
        return player.getState();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public long getPosition() {
        return player.getPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void setSurfaceHolder(SurfaceHolder sh) {
        player.setSurfaceHolder(sh);
    }

    public void addPlayerListener(MediaPlayerEngine.Listener listener) {
        // Adds an extra engine listener to playerListener, the single listener installed on the
        // wrapper.
        playerListener.add(listener);
    }

    public void removePlayerListener(MediaPlayerEngine.Listener listener) {
        playerListener.remove(listener);
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        // Holds one listener; a new call replaces the old one, and null is allowed because every
        // use checks for it.
        this.playbackListener = playbackListener;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public void setLoopMode(int loopMode) {
        this.loopMode = loopMode;
    }

    public void setOnAudioNotificationContentClickedListener(OnNotificationContentClickListener notificationClickListener) {
        this.notificationClickListener = notificationClickListener;
    }

    /**
     * Routes the notification buttons to the same methods that clients call.
     */
    class AudioNotificationListener implements AudioNotification.Callback {
        @Override
        public void onNextClicked() {
            Logger.d(TAG, "Next clicked in AudioNotification");
            playNext();
        }

        @Override
        public void onPreviousClicked() {
            Logger.d(TAG, "Previous clicked in AudioNotification");
            playPrevious();
        }

        @Override
        public void onPauseClicked() {
            Logger.d(TAG, "Pause clicked in AudioNotification");
            pause();
        }

        @Override
        public void onPlayClicked() {
            Logger.d(TAG, "Play clicked in AudioNotification");
            // If the mobile-data prompt suspended playback, resume at suspendedPosition; otherwise
            // resumePlayback chooses between reloading and resuming in place.
            if (isPlaybackSuspended()) {
                resumeFromSuspended();
            } else {
                resumePlayback();
            }
        }

        @Override
        public void onContentClicked() {
            Logger.d(TAG, "Content clicked in AudioNotification");
            if (notificationClickListener != null) {
                notificationClickListener.onAudioNotificationContentClicked();
            }
        }

        @Override
        public void onClose() {
            Logger.d(TAG, "Close clicked in AudioNotification");
            // Stopping the service makes onDestroy save progress and release the player.
            ServiceUtil.stopService(AndroidBase.getBaseContext());
        }
    }

    public void startCountDown(long duration) {
        // Starts a sleep timer of duration ms on its own thread, which reports to
        // playbackListener.updateCountDown once per second.
        countDownTimer = new CountDownRunnable(duration);
        countDownTimer.start();
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    public long getCountDownDuration() {
        // Returns -1 when no timer was ever started; stop() also sets -1.
        return countDownTimer != null ? countDownTimer.remainingDuration : -1;
    }

    public void setTimerCountDownIndex(int index) {
        this.timerCountDownIndex = index;
    }

    public int getTimerCountDownIndex() {
        return this.timerCountDownIndex;
    }

    /**
     * Stops the engine only when it is playing, then stopSelf leads to onDestroy, which releases
     * everything.
     */
    private void stopPlaybackAndService() {
        if (player.isPlaying()) {
            player.stop();
        }
        stopSelf();
    }

    public void setLessonAudio(boolean lessonAudio){
        this.lessonAudio = lessonAudio;
    }

    public boolean isLessonAudio(){
        return lessonAudio;
    }

    public void tryWritePlaybackProgress(){
        tryWritePlaybackProgress(false);
    }
    /**
     * Keeps one row per resource id; createOrUpdate overwrites it. reset true (used on completion)
     * stores 0, so the next play skips the seek in onPrepared.
     */
    public void tryWritePlaybackProgress(boolean reset){

        MediaItem current = getCurrentItem();
        ResourceDTO resourceDTO = getItemResourceDto(current);
        // Returns silently without a current item, a ResourceDTO user object or a DAO.
        if(current==null||resourceDTO==null||playbackProgressDao==null){
            return;
        }
        try {
            PlaybackProgress progress = new PlaybackProgress();
            progress.setResourceId(resourceDTO.getId());
            if (reset) {
                progress.setPosition(0);
                Logger.d(TAG, "Write playback progress 0");
            } else {
                progress.setPosition(lastPosition);
                Logger.d(TAG, "Write playback progress " + lastPosition);
            }
            playbackProgressDao.createOrUpdate(progress);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void tryReadPlaybackProgress(MediaItem current){

        // Reset first, so the previous item's position never carries over when the lookup fails or
        // finds no row.
        savedPosition = -1;
        ResourceDTO resourceDTO = getItemResourceDto(current);
        if(resourceDTO == null || playbackProgressDao == null){
            return;
        }
        try {
            PlaybackProgress progress = playbackProgressDao.queryForId(resourceDTO.getId());
            if (progress != null) {
                savedPosition = progress.getPosition();
                Logger.d(TAG, "Read playback progress " + savedPosition);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The rest only seeds the UI with the saved position and needs the item's own DTO with a
        // length set.
        if(current.getResourceDTO() == null
                || current.getResourceDTO().getTimes() == null) {
            return;
        }

        float progress = (float)(savedPosition/1000/(current.getResourceDTO().getTimes() * 1.0));
        if(playbackListener != null){
            // Math.max turns -1 (no row) into 0. The duration reads getTimes as seconds: a value
            // of 300 becomes 300000 ms.
            playbackListener.onPlaybackProgress(Math.max(savedPosition, 0),
                    (long) (current.getResourceDTO().getTimes() * 1000.0));
        }
    }

    private boolean isLastItem(){

        // True when the cursor index equals the last index, e.g. index 4 in a list of 5 items.
        return playlist.getItems() != null
                && getCurrentItemIndex() ==(playlist.getItems().size()-1);
    }

    /**
     * Single engine listener; lastState and bufferEvent track buffering intervals from one state
     * change to the next.
     */
    private class PlayerEventListener extends PlayerListenerAdapter {
        private MediaPlayerEngine.PlayerState lastState;
        private ResourceViewEvent bufferEvent;

        @Override
        public void onPrepared(MediaPlayerEngine mp) {
            // Applies the position restored by tryReadPlaybackProgress; 0 or -1 starts from the
            // beginning.
            if(savedPosition>0) {
                Logger.d(TAG, "Seek to on prepared " + savedPosition);
                seekTo(savedPosition);
            }
            super.onPrepared(mp);
            ResourceViewEvent playerReady = ResourceViewEvent.makePlayerReadyEvent();
            playerReady.setStartPosition((int) getPosition());
            logEvent(playerReady);
        }

        @Override
        public void onAudioSessionId(MediaPlayerEngine mp, int audioSessionId) {
            super.onAudioSessionId(mp, audioSessionId);
        }

        @Override
        public void onCompletion(MediaPlayerEngine mp) {
            if(serviceDestroyed){
                return;
            }

            // Stores 0 before advancing, because play reads progress again; under LOOP_ONE this
            // makes the replay start at the beginning.
            tryWritePlaybackProgress(true);

            super.onCompletion(mp);

            if (diagnosisLogger != null) {
                // Closes this item's diagnosis record and opens a fresh one for the next.
                diagnosisLogger.markReadyAndCreateNew();
            }

            retryCount = 0;

            switch (loopMode) {
                case LOOP_ONE:
                    play();
                    break;
                case LOOP_ALL:
                    playNext();
                    break;
                case LOOP_STOP_AT_END:
                    // On the last item it seeks to 0 and pauses instead of stopping, so the media
                    // stays loaded, and then reports orderPlayComplete.
                    if (isLastItem()) {
                        seekTo(0);
                        pause();
                        if(playbackListener != null){
                            playbackListener.orderPlayComplete();
                        }
                    } else {
                        playNext();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBufferUpdate(MediaPlayerEngine mp, int percentage) {
            super.onBufferUpdate(mp, percentage);
        }

        @Override
        public void onError(MediaPlayerEngine mp, MediaPlayerError error) {
            if(serviceDestroyed){
                return;
            }

            MediaItem item = getCurrentItem();
            // Only URL-scheme items retry; canRetryPlayback also counts the attempt. With
            // retryCount at 0 through 9 it records the failing URL and replays; the 11th
            // consecutive error goes to handlePlaybackError.
            if (UriSchemeUtil.isSchemeUrl(item.getDataUri()) && canRetryPlayback()) {
                playerConfig.appendPlaybackErrorHosts(item.getPlayUrl());
                play();
            } else {
                // Covers file items and used-up retries; super.onError runs even if
                // handlePlaybackError has already restarted playback.
                handlePlaybackError(item, error);
                super.onError(mp, error);
            }
        }

        @Override
        public void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady, MediaPlayerEngine.PlayerState state) {
            Logger.e(TAG, String.format("onStateChanged %s", state));
            super.onStateChanged(mp, playWhenReady, state);
            // The notification button follows the engine's real playing state on every change.
            if (player.isPlaying()) {
                audioNotification.showPauseButton();
            } else {
                audioNotification.showPlayButton();
            }

            // Opens a buffer event when entering BUFFERING; repeated BUFFERING reports do not
            // restart it.
            if (state == MediaPlayerEngine.PlayerState.BUFFERING && lastState != MediaPlayerEngine.PlayerState.BUFFERING) {
                bufferEvent = ResourceViewEvent.makePlayerBufferEvent();
                bufferEvent.setStartPosition((int) getPosition());
            }
            // Closes the event when leaving BUFFERING, recording its duration and end position;
            // e.g. BUFFERING to READY logs one event.
            if (state != MediaPlayerEngine.PlayerState.BUFFERING && lastState == MediaPlayerEngine.PlayerState.BUFFERING && bufferEvent != null) {
                bufferEvent.calculateDurationFromStartTime();
                bufferEvent.setEndPosition((int) getPosition());
                logEvent(bufferEvent);
            }
            lastState = state;

            // 广播播放状态
            broadcastPlayState(state);
        }

    }

    private PlayerConfig createPlayerConfig() {
        PlayerConfig mediaPlayerConfig = new PlayerConfig();
        mediaPlayerConfig.viewMode = 1;

        // A locally chosen type above 0 wins; otherwise the type comes from the server.
        int playerType = MediatorConfig.getInstance().getUseAudioPlayerType();
        boolean isAnySelected = playerType > 0;

        if (!isAnySelected) {
            playerType = ServerPlayerTypeSource.getInstance().makeAudioPlayerTypeFromServer();
        }

        // On devices below API 16, type 2 is replaced by type 3.
        if (!VersionUtils.jellyBean_16Up() && 2 == playerType) {
            playerType = 3;
        }

        mediaPlayerConfig.playerType = playerType;

        return mediaPlayerConfig;
    }

    private void removeNotification() {
        Notification notification = audioNotification.getNotification();
        if (notification != null) {
            // stopForeground(false) ends foreground state but leaves the notification, so the
            // cancel below removes it only if it is shown.
            stopForeground(false);
        }
        if (audioNotification.isNotificationShown()) {
            audioNotification.cancelNotification();
        }
    }

    private void showForegroundNotification() {
        if (!audioNotification.isNotificationShown()) {
            audioNotification.showNotification();
        }

        Notification notification = audioNotification.getNotification();
        if (notification != null) {
            try {
                // A failure here is printed and ignored; playback continues without foreground
                // state.
                startForeground(audioNotification.getNotificationId(), notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CountDownRunnable implements Runnable {

        private static final long INTERVAL_MS = 1000;

        /**
         * volatile because stop runs on a caller's thread while run loops on the timer thread.
         */
        private volatile boolean running;
        private long remainingDuration;
        private Thread thread;

        private CountDownRunnable(long countDownDuration) {
            remainingDuration = countDownDuration;
        }

        public synchronized void start() {
            running = true;
            thread = new Thread(this);
            thread.start();
        }

        public synchronized void stop() {
            running = false;
            // Setting -1 makes getCountDownDuration report no timer, and the interrupt cuts the
            // current sleep short.
            remainingDuration = -1;
            thread.interrupt();
        }

        @Override
        public void run() {
            while (running) {
                if (playbackListener != null) {
                    // Runs on the timer thread, not the main thread; implementers must switch
                    // threads before touching views.
                    playbackListener.updateCountDown(remainingDuration);
                }

                try {
                    // An interrupt is swallowed here; the loop ends only through running being
                    // false.
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                }

                remainingDuration -= INTERVAL_MS;

                // Hits zero only for whole multiples of INTERVAL_MS: 3000 becomes 2000, 1000, then
                // 0. After stop sets -1, the next step gives -1001, so it never fires then.
                if (remainingDuration == 0) {
                    if (playbackListener == null) {
                        // With no listener, the service ends the timer itself and pauses on the
                        // main thread; otherwise the listener decides.
                        stopCountDown();
                        MrApplication.getInstance().mainThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                pause();
                            }
                        });
                    } else {
                        playbackListener.onCountDownReached();
                    }
                }
            }
        }
    }

    private void logEvent(ResourceViewEvent event) {
        // Ignores a null event or a missing logger.
        if (diagnosisLogger != null && event != null) {
            diagnosisLogger.logEvent(event);
        }
    }

    public boolean isPlaybackSuspended() {
        return playbackSuspended;
    }

    public void setPlaybackSuspended(boolean playbackSuspended) {
        this.playbackSuspended = playbackSuspended;
    }

    public void resumePlayback() {
        MediaPlayerEngine.PlayerState playerState = getState();
        // IDLE and ENDED have no media ready to continue, so the item is reloaded; any other state
        // resumes in place.
        if(playerState == MediaPlayerEngine.PlayerState.IDLE
                || playerState == MediaPlayerEngine.PlayerState.ENDED){
            resumePlayback(playerState);
        }else{
            resume();
        }
    }

    /**
     * 判断是否需要进行重播
     *
     * @return true-需要重播 false-不需要重播(无网络、无播放器或已达到最大重播次数)
     */
    private boolean canRetryPlayback() {
        // Calling this uses up a retry: each true result increments retryCount. No network or no
        // engine returns false without counting.
        boolean canRetryPlay = true;
        if(NetworkType.isNetworkNoConnection()
                || player == null
                || player.getmMediaPlayer() == null){
            canRetryPlay = false;
        }else if (retryCount < MAX_RETRY_COUNT) {
            Logger.d(TAG, String.format("retryToPlay:%d", retryCount));
            retryCount++;
            canRetryPlay = true;
        } else {
            canRetryPlay = false;
        }
        return canRetryPlay;
    }

    private void handlePlaybackError(MediaItem item, MediaPlayerError error) {
        // Acts only on file-scheme items with a ResourceDTO and an offline manager; any other
        // error is left to super.onError.
        if (item != null ) {
            String uri = item.getDataUri();
            if(UriSchemeUtil.isSchemeFile(uri)){

                ResourceDTO resourceDTO = getItemResourceDto(item);
                if (resourceDTO != null) {
                    OfflineResourceManager manager = MrApplication.getInstance().getOfflineResourceManager();
                    if (manager != null) {
                        ResourceTaskEntity entity = manager.getResourceTaskEntity(resourceDTO.getId());
                        // A download task exists, so the local file is treated as damaged: the
                        // task is rebuilt and downloaded again on Wi-Fi only, and nothing is
                        // played now.
                        if (entity != null) {
                            Toast.makeText(this, "该文件已损坏,正在重新下载", Toast.LENGTH_LONG).show();
                            entity = manager.genResourceTaskEntity(resourceDTO);
                            manager.restartDownloadOnlyWifi(entity, null);
                            return;
                        } else {
                            // No download task: the error is marked not reportable and the item
                            // switches to streaming its DTO content. Because the URI is no longer
                            // file-scheme, later errors take the retry path.
                            error.reportable = false;
                            item.setDataUri(resourceDTO.getContent());//play in stream instead!
                            play(item);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void broadcastMetaChanged() {
        final MediaItem item = getCurrentItem();
        // With no current item, nothing is broadcast.
        if (item != null) {
            Intent localIntent = new Intent(ACTION_META_CHANGED);
            localIntent.putExtra("title", item.getTitle());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
    }

    private void broadcastPlayState(MediaPlayerEngine.PlayerState state) {
        Intent localIntent = new Intent(ACTION_PLAY_STATE_CHANGED);
        localIntent.putExtra("playState", state.name());

        // isPlaying comes from the engine at send time, not from state.
        localIntent.putExtra("isPlaying", isPlaying());
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * All calls into it check for null first; updateCountDown and onCountDownReached run on the
     * timer thread.
     */
    public interface PlaybackListener {
        /**
         * 播放队列中新的item(player.dataUri指向新的item)
         */
        boolean onNewItem(MediaItem newItem, boolean needPlay);

        /**
         * Called both by the tracker and once by tryReadPlaybackProgress with the saved position.
         */
        void onPlaybackProgress(long milliSecs, long duration);

        void updateCountDown(long duration);

        void onCountDownReached();

        void orderPlayComplete();
    }

    private ResourceDTO getItemResourceDto(MediaItem item){

        if(item==null){
            return null;
        }
        Object userObject = item.getUserObject();
        if(userObject!=null&&(userObject instanceof ResourceDTO)){
            return (ResourceDTO) userObject;
        }
        return null;
    }

    public interface OnNotificationContentClickListener {
        public void onAudioNotificationContentClicked();
    }

    /**
     * 检测网络状态, 如果网络不可用, 需要提示用户
     * 如果在wifi状态下, 则自动播放
     * 如果在移动数据网络下, 需要判断当前设置是否允许
     * 如果允许, 直接播放; 如果不允许链接, 则显示一个对话框提示
     */
    private void checkNetworkBeforePlay(boolean showToast) {
        // A local file that exists plays without any network check.
        if(getCurrentItem()!=null&&getCurrentItem().isExistFile()){
            // 本地文件已存在, 无需检查网络
            return;
        }
        // Per the case labels, 0 means no network and 2 means mobile data; any other type lets the
        // load continue.
        int networkType = NetworkType.determineNetworkType();
        switch (networkType) {
            case 0: // 无网络
                // Clearing itemLoading stops play from resetting the engine and loading the item.
                itemLoading = false;
                if(showToast){
                    CustomToast.showToast(R.string.network_is_not_vaild);
                }
                break;
            case 2: // 移动数据网络
                promptMobileDataPlay();
                break;
            default:
                break;
        }
    }

    /**
     * 提示是否使用移动数据流量播放
     */
    private void promptMobileDataPlay() {
        boolean isAllowNetMobilePlay = MediatorConfig.getInstance().isAllowNetMobilePlay();
        // When mobile playback is allowed, only a one-time warning is shown; the shared AppPaths
        // flag keeps it from repeating.
        if (isAllowNetMobilePlay) {
            if(AppPaths.showMobileDataTip){
                CustomToast.showToast("未连接WiFi,请注意流量消耗");
                AppPaths.showMobileDataTip = false;
            }
        }else{
            if (!mobilePlayConfirmed && !isAllowNetMobilePlay) {
                if (isPlaying()) {
                    // Saves the position before reset so that continuing or resumeFromSuspended
                    // can return to it.
                    suspendedPosition = getPosition();

                    reset();
                }
                playbackSuspended = true;

                // Blocks the load in the play call that is running now.
                itemLoading = false;

                final ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
                if (confirmDialog.getWindow() == null) {
                    // Without a window no dialog is shown and playback stays suspended.
                    return;
                }
                // TYPE_TOAST lets a dialog owned by a Service, which has no activity window,
                // appear on screen.
                confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.render(R.string.video_play_tip_net_mobile_play);
                confirmDialog.setLeftAndRightText(R.string.cancel, R.string.continue_play);
                confirmDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();

                        // Set before play() so the network check inside it passes without
                        // prompting again; the seek then returns to the saved position.
                        mobilePlayConfirmed = true;
                        play();
                        seekTo(suspendedPosition);
                        playbackSuspended = false;
                    }
                });
                confirmDialog.setOnLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only dismisses; playbackSuspended stays true, so the
                        // notification's play button later resumes through resumeFromSuspended.
                        confirmDialog.dismiss();
                    }
                });
                try {
                    // If show throws, the same message falls back to a toast.
                    confirmDialog.show();
                } catch (Exception e) {
                    CustomToast.showToast(R.string.video_play_tip_net_mobile_play);
                }
                return;
            }
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener =  new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    if (!isPlaying() && resumeOnFocusGain) {
                        resumeOnFocusGain = false;
                        resume();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time: pause and don't resume on gain
                    // A permanent loss cancels any pending resume from an earlier transient
                    // loss.
                    resumeOnFocusGain = false;
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time, but we have to stop; don't release the media player
                    if (isPlaying()) {
                        resumeOnFocusGain = true;
                    }
                    pause();
                    break;
                // Other focus changes, such as loss with ducking allowed, leave playback
                // unchanged.
                default:
                    break;
            }
        }
    };
}
