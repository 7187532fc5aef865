/*
 * Plays a list of PlayItems through a MediaPlayerEngine that draws onto a TextureView, in portrait
 * with a list below or locked to landscape, and records a diagnostic view log for each playback.
 * Parameters arrive through BeanManager ("video_params" plus the list under VIDEO_LIST_KEY);
 * initData picks currentItem, builds the engine, and loadCurrentVideo calls startPlayback, which
 * resolves the item's URI asynchronously before preparing the engine. Engine callbacks
 * (onStateChanged, onPrepared, onError, onCompletion) update the PlayerView, feed
 * ResourceViewEvents to the DiagnosisHelper, and move on through playNext when a video ends. User
 * taps, lifecycle pauses, network, phone and headset receivers and bus events all act on the
 * shared currentIndex, currentItem, playList and pauseFlags. The activity also handles favorites,
 * sharing, downloads, notes, ads and playback speed.
 */
package com.valrevio.kdtk.video;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralriro.entity.BaseType;
import com.nordaza.ads.banner.BannerAdView;
import com.nordaza.ads.banner.core.BannerAd;
import com.nordaza.ads.banner.listener.BannerAdListener;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.ThreadPoolManager;
import com.valrevio.common.NoticeHelper;
import com.valrevio.common.view.AdRenderer;
import com.valrevio.common.view.BackListener;
import com.valrevio.compat.VersionHelper;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.diagnosis.model.ResourceViewErrorEvent;
import com.valrevio.diagnosis.model.ResourceViewEvent;
import com.valrevio.diagnosis.model.ResourceViewLog;
import com.valrevio.diagnosis.reporter.ErrorReporter;
import com.valrevio.download.DownloadManager;
import com.valrevio.favorite.FavoriteData;
import com.valrevio.favorite.FavoriteManager;
import com.valrevio.helper.BitmapShareHelper;
import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.helper.ProfilerHelper;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.event.DownloadStatusEvent;
import com.valrevio.kdtk.event.PauseResumeEvent;
import com.valrevio.kdtk.event.PlayerSwitchEvent;
import com.valrevio.kdtk.event.ResourceTaskEvent;
import com.valrevio.kdtk.vo.DownloadVO;
import com.valrevio.kdtk.phone.PhoneStateMonitor;
import com.valrevio.kdtk.receiver.HeadsetReceiver;
import com.valrevio.kdtk.sdk.service.ResViewErrorService;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.user.ProgressManager;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.video.note.NoteEditorFragment;
import com.valrevio.kdtk.video.note.NoteEditorView;
import com.valrevio.kdtk.video.note.NoteListFragment;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerError;
import com.valrevio.media.MediaPlayerFactory;
import com.valrevio.media.PlayerConfig;
import com.valrevio.media.UriResolveCallback;
import com.valrevio.mediator.event.ResourceEvent;
import com.valrevio.permission.PermissionUtil;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.note.NoteManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 视频播放器页面（使用 MediaPlayerEngine）
 */
public class VideoPlayerActivity extends ShareBaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, BackListener, OrientationDetector.OrientationListener,
        MediaPlayerEngine.MediaPlayerListener, AdRenderer {
    /**
     * BeanManager 中视频列表参数的key
     */
    public static final String VIDEO_LIST_KEY = "video_list"; //视频列表
    /**
     * 快退多少毫秒：15秒
     */
    public static final long SEEK_BACK_INTERVAL_MS = 15000L;
    /**
     * 最大重试次数: 10
     */
    public static final int MAX_RETRY_COUNT = 10;

    public static int sOpenCount = 0;

    /**
     * Speeds that renderSpeed steps through in order, starting at index 0 (1x). When highBitrate
     * is set, the engine gets 1.75 in place of the last entry.
     */
    private static final float[] PLAY_SPEEDS = {1, 1.2f, 1.5f, 2};

    private final String TAG = "VideoPlayerActivity";

    private DiagnosisHelper viewLogger;

    private DownloadManager downloadManager;

    private ResourceViewEvent bufferEvent;

    private ResourceViewEvent readyEvent;

    private List<PlayItem> playList;
    private int currentIndex;
    private PlayItem currentItem;
    /**
     * Read from the "from" key, defaulting to 4. It decides whether the list is taken from
     * BeanManager, whether the screen is locked to landscape (3, 7, 8), whether ads load (0), and
     * whether download (3) or favorite (7) is refused.
     */
    private int sourceType; //来源类型
    /**
     * Counts automatic replays after errors for the current item. shouldRetry raises it, and
     * onCompletion, playNext and onItemClick set it back to 0.
     */
    private int retryCount;
    private int speedIndex;
    /**
     * Compared in onPrepared with the bitrate computed from the resource's length and times. Above
     * it, renderSpeed caps its top step at 1.75.
     */
    private int highBitrateThreshold = 350;
    private boolean highBitrate;
    /**
     * Set when a permission result arrives, so the onResume that follows the permission dialog is
     * used up without restarting playback.
     */
    private boolean permissionRequested;

    /**
     * 播放参数
     */
    private PlayerConfig playerConfig;


    /**
     * 播放器主视图
     */
    private PlayerView playerView;


    /**
     * SurfaceTexture |SurfaceHolder 视图
     */
    private TextureView textureView;

    /**
     * SurfaceTexture
     */
    private SurfaceTexture surfaceTexture;

    private VideoPortraitListView portraitListView;

    private ResViewErrorService resViewErrorService;

    private OrientationDetector orientationListener;

    private TouchHelper touchHelper;

    private BannerAd bannerAd;
    private BannerAdView bannerAdView;

    /**
     * A HeadsetReceiver despite its name; registerNetworkReceiver registers it with
     * headsetListener and unregisterNetworkReceiver removes it.
     */
    private HeadsetReceiver networkMonitor;

    private PhoneStateMonitor phoneStateMonitor;
    /**
     * Raised by a PlayerSwitchEvent. The next onResume rebuilds the engine with initPlayer and
     * reloads, so a changed player type takes effect.
     */
    private boolean reloadOnResume;

    /**
     * 播放引擎
     */
    private MediaPlayerEngine mediaPlayer;

    /**
     * 上一次的播放状态
     */
    private MediaPlayerEngine.PlayerState lastPlayState;

    /**
     * 广告控制器
     */
    private VideoHeadView adController;

    /**
     * 分享控制器
     */
    private ShareDialog shareDialog;


    /**
     * Reacts to connectivity changes. On reconnection it reloads the current item only while the
     * engine is playing, so a fresh URI is resolved; a paused player is left alone.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtil.isNetworkConnected()) {
                    //联网状态下，重新连接资源
                    if (currentItem != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        loadCurrentVideo();
                    }
                }
            }

            // A network-change event is logged for every broadcast whose network type can be
            // determined (not -1), whether or not a reload happened above.
            final int currentNetworkType;
            currentNetworkType = NetworkType.determineNetworkTypeFromIntent(context, intent);
            if (-1 != currentNetworkType) {
                ResourceViewEvent onNetworkChangeEvent = ResourceViewEvent.makeNetworkChangeEvent();
                onNetworkChangeEvent.setStartPosition(getCurrentPosition());

                onNetworkChangeEvent.setEventNetType(currentNetworkType);
                viewLogger.logEvent(onNetworkChangeEvent);
            }
        }
    };

    /**
     * Only a disconnect has an effect: audio that would move to the speaker is paused.
     * Reconnecting does not resume.
     */
    private HeadsetReceiver.HeadsetListener headsetListener = new HeadsetReceiver.HeadsetListener() {
        @Override
        public void headsetConnected() {

        }

        @Override
        public void headsetDisConnected() {
            if (isPlaying()) {
                mediaPlayer.pause();
            }
        }
    };
    private boolean receiverRegistered = false;

    /**
     * Runs after createResourceIdentityAndUpdateExtras. Each task entity gets its identity's
     * section id copied onto it before the download starts, so the task records the section it
     * belongs to.
     */
    private DownloadManager.UpdateCallback downloadCallback = new DownloadManager.UpdateCallback() {
        @Override
        public void onUpdate(List<ResourceIdentityEntity> entityList) {
            for (ResourceIdentityEntity identity : entityList) {
                ResourceTaskEntity taskEntity = identity.getResourceTaskEntity();
                taskEntity.setSectionId(identity.getSectionId());
                downloadManager.startDownload(taskEntity, null);
            }
        }
    };

    /**
     * Callbacks the PlayerView uses to reach the engine and the playlist. Several read currentItem
     * directly, so they expect initData to have set it.
     */
    private PlayerView.Delegate playerViewDelegate = new PlayerView.Delegate() {

        @Override
        public void setResourceTaskEntity(PlayItem itemVO) {
            ensureTaskEntity(itemVO);
        }

        @Override
        public void onFeedback() {
            if (currentItem != null && currentItem.getResourceDTO() != null) {
                FeedbackNavigator.toFeedbackMoreWordsActivity(VideoPlayerActivity.this, currentItem.getResourceDTO(), false,
                        currentItem.getResourceDTO().getBookId(), UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK);
            }
        }

        // Always returns true, even when no engine exists. The loading indicator is shown only if
        // the logo loading view is not already up, so stacked seeks don't add a second one.
        @Override
        public boolean onSeekTo(int msec) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(msec);
                if (!playerView.existLogoViewLoading()) {
                    playerView.renderVideoLoading();
                }
            }
            return true;
        }

        @Override
        public MediaPlayerEngine getPlayEngine() {
            return mediaPlayer;
        }

        @Override
        public boolean isExistFile() {
            return currentItem.isExistFile();
        }

        @Override
        public void onItemClick(int position) {
            if (currentIndex != position) {
                selectItem(position);
            }
        }

        // Re-reads the item at currentIndex before counting the retry. From the second manual
        // retry on, with a network present, the tip suggesting a player switch is shown. Example:
        // first tap gives retry 1 and no tip; second tap gives 2 and the tip.
        @Override
        public void onRetryClick() {
            ResourceViewEvent onUserRefresh = ResourceViewEvent.makeUIRefreshClickEvent();
            logEvent(onUserRefresh);
            currentItem = getItemAt(currentIndex);

            currentItem.retryIncrease();
            if (currentItem.getRetry() >= 2 && NetworkUtil.isNetworkConnected()) {
                playerView.showOrHideErrorViewSwitchPlayerTip(true);
            }
            loadCurrentVideo();
        }

        // Behaves the same as a manual retry; the tip itself does not switch players here.
        @Override
        public void onChangePlayerClick() {
            onRetryClick();
        }

        // Zero or negative values are ignored so a reset view cannot wipe the position that
        // loadCurrentVideo and onPause store.
        @Override
        public void onProgressUpdate(int progress) {
            if (progress > 0) {
                currentItem.setProgress(progress);
            }
        }

        // Example: currentIndex 2 in a list of 3 gives 3 < 3, false; hasMoreVideo only asks
        // whether the list holds more than one item.
        @Override
        public boolean hasNextVideo() {
            if (playList != null) {
                return (currentIndex + 1 < playList.size());
            }
            return false;
        }

        @Override
        public boolean hasMoreVideo() {
            if (playList != null) {
                return (playList.size() > 1);
            }
            return false;
        }


    };


    /**
     * Does work only while a readyEvent opened at PREPARING is pending. Clearing it after logging
     * means repeated prepare callbacks neither log twice nor recompute the bitrate.
     */
    @Override
    public void onPrepared(MediaPlayerEngine mp) {
        if (readyEvent != null) {
            readyEvent.calculateDurationFromStartTime();

            logEventIfReady(readyEvent);
            readyEvent = null;

            //计算码率
            if (currentItem != null) {
                // Length divided by 1024 and then by times. Example: 512,000,000 / 1024 = 500,000,
                // divided by 1000 gives 500, above 350, so highBitrate becomes true.
                int bitrate = (int) (currentItem.getResourceDTO().getLength() / 1024.f / currentItem.getResourceDTO().getTimes());
                if (bitrate > highBitrateThreshold) {
                    highBitrate = true;
                } else {
                    highBitrate = false;
                }
            }
        }
    }

    @Override
    public void onAudioSessionId(MediaPlayerEngine mp, int audioSessionId) {
        Logger.d(TAG, "onAudioSessionId");
    }

    /**
     * After logging completion, the view log is rotated so the next video starts a separate log,
     * and the retry budget is restored.
     */
    @Override
    public void onCompletion(MediaPlayerEngine mp) {
        ResourceViewEvent pce = ResourceViewEvent.makePlayerCompletionEvent();
        logEventIfReady(pce);

        rotateViewLog();
        retryCount = 0;
    }

    /**
     * Duration is taken in whole seconds and num is a percent. Example: 600,000 ms gives 600, and
     * num 25 gives a secondary progress of 150. Before the duration is known (0) nothing is drawn.
     */
    @Override
    public void onBufferUpdate(MediaPlayerEngine mp, int num) {
        long duration = mediaPlayer.getDuration() / 1000;
        if (duration > 0) {
            long secondProgress = (long) (duration * (num / 100.f));
            Logger.d(TAG, String.format("duration:%s,secondProgress:%s", duration, secondProgress));

            playerView.setSecondProgress(secondProgress);
        }
    }

    /**
     * Returns false without counting when there is no engine or no connection. Otherwise it allows
     * retries while retryCount is 0 to 9, so at most MAX_RETRY_COUNT automatic retries happen
     * between resets.
     */
    private boolean shouldRetry() {
        boolean retry = true;
        if (mediaPlayer == null || NetworkType.isNetworkNoConnection()) {
            retry = false;
        } else if (retryCount < MAX_RETRY_COUNT) {
            Logger.e(TAG, String.format(Locale.CHINA, "retryToPlay:%d", retryCount));
            retryCount++;
        } else {
            retry = false;
        }
        return retry;
    }

    /**
     * Ignored once the activity is no longer alive. For a streamed item with retries left, the
     * failing URL is added to the config's error-host list, and startPlayback(true) passes that
     * list when the URI is resolved again. Otherwise a broken local file is re-downloaded, the
     * error view is shown, and the failure is reported off the UI thread.
     */
    @Override
    public void onError(MediaPlayerEngine mp, MediaPlayerError error) {
        if (alive) {
            if (!currentItem.isExistFile() && shouldRetry()) {
                playerConfig.appendPlaybackErrorHosts(currentItem.getPlayUrl());
                startPlayback(true);
            } else {
                retryLocalDownload(currentItem);
                playerView.showVideoError(error.code, true);

                // Runs on the shared single-thread executor. It logs the fatal event with name,
                // detail and code, and sends a ResourceViewErrorEvent built from the current view
                // log only when the ResViewErrorService bean exists.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        ResourceViewEvent onFatalError = ResourceViewEvent.makePlayerErrorEvent();
                        onFatalError.setStartPosition(getCurrentPosition());
                        onFatalError.setEventName(String.format("%s，%s，%s", error.name, error.detail, error.code + ""));
                        logEventIfReady(onFatalError);

                        //for tracker
                        if (resViewErrorService != null) {

                            final ResourceViewLog resourceViewLog = viewLogger.getResourceViewLog();
                            final ResourceViewErrorEvent errorViewLog = ResourceViewErrorEvent.from(getApplicationContext(),
                                    resourceViewLog, onFatalError);

                            if (currentItem != null && currentItem.getResourceDTO() != null) {
                                ResourceDTO resourceDTO = currentItem.getResourceDTO();
                                errorViewLog.setMediaType(resourceDTO.getMediaType());
                            }
                            ErrorReporter errorReporterService = new ErrorReporter(getApplicationContext());
                            errorReporterService.reportErrorEvent(errorViewLog);

                        }
                    }
                };
                ThreadPoolManager.getInstance().getSharedSingleThreadExecutorService().submit(run);
            }
        }
    }

    /**
     * Each transition is judged against lastPlayState, which is updated only at the end. READY
     * followed by READY means only playWhenReady changed, so only the play/pause button is
     * refreshed.
     */
    @Override
    public void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady, MediaPlayerEngine.PlayerState playbackState) {
        Logger.d(TAG, String.format("playWhenReady=%s,playbackState=%s", "" + playWhenReady, playbackState.name()));

        if (playbackState == MediaPlayerEngine.PlayerState.READY && lastPlayState == MediaPlayerEngine.PlayerState.READY) {
            playerView.updatePlayView(!mediaPlayer.isPlaying());
        } else {
            // 缓冲开始
            if (playbackState == MediaPlayerEngine.PlayerState.BUFFERING && lastPlayState != MediaPlayerEngine.PlayerState.BUFFERING) {
                bufferEvent = ResourceViewEvent.makePlayerBufferEvent();
                bufferEvent.setStartPosition((int) mediaPlayer.getPosition());
            }

            // 缓冲结束
            if (playbackState != MediaPlayerEngine.PlayerState.BUFFERING
                    && lastPlayState == MediaPlayerEngine.PlayerState.BUFFERING && bufferEvent != null) {
                bufferEvent.calculateDurationFromStartTime();
                bufferEvent.setEndPosition((int) mediaPlayer.getPosition());

                logEventIfReady(bufferEvent);
            }

            // The readyEvent created here is completed and logged by onPrepared, which measures
            // the time from PREPARING to prepared.
            if (MediaPlayerEngine.PlayerState.PREPARING == playbackState) {
                //准备播放
                ResourceViewEvent onResInitialized = ResourceViewEvent.makePlayerReadyEvent();
                onResInitialized.setStartPosition(getCurrentPosition());
                readyEvent = onResInitialized;
            } else if (MediaPlayerEngine.PlayerState.BUFFERING == playbackState) {
                //正在缓冲
                playerView.videoBufferingStart();
            } else if (MediaPlayerEngine.PlayerState.READY == playbackState) {
                //正在渲染
                playerView.videoRenderingStart();
            } else if (MediaPlayerEngine.PlayerState.ENDED == playbackState) {
                // At ENDED the item's progress is cleared so it starts from the beginning next
                // time, then playNext moves on. In landscape the operation sheet is closed and the
                // landscape list is redrawn to highlight the new index.
                playerView.removeUpdateMessage();
                playerView.removeVideoDesView();
                //播放结束
                currentItem.setProgress(0);
                playNext();
                if (playerView.isLandscape()) {
                    if (landOperateFragment != null) {
                        landOperateFragment.dismissAllowingStateLoss();
                    }

                    if (playerView.existListLandView()) {
                        playerView.renderListLandView(currentIndex, playList, 0, false);
                    }
                }
            }
        }
        lastPlayState = playbackState;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        playerView.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    /**
     * The texture is kept because startPlayback attaches it after every reset; if the engine
     * exists it is attached at once as well.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;

        if (mediaPlayer != null) {
            mediaPlayer.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
    }

    /**
     * The texture is released and cleared here and the engine's surface is detached, so the engine
     * stops drawing into a released texture; startPlayback then skips attaching until a new
     * texture arrives.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.clearSurface();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Only for source 0 with ads switched on and a book id present. The ad string returned by the
     * resource service configures a BannerAdView. The ad is stored and drawn only after it reports
     * a successful show, and only while the activity is alive.
     */
    @Override
    public void loadAd() {
        if (sourceType == 0 && AppSettings.getInstance().isOpenAd()) {
            if (currentItem != null && currentItem.getResourceDTO() != null) {
                Long bookId = currentItem.getResourceDTO().getBookId();
                if (bookId != null) {
                    ServiceLocator.getInstance().getResourceService().showAd(bookId, new INetDataHandler<BaseType>() {
                        // Checks alive as well, so a reply arriving after the activity finished
                        // creates no view.
                        private boolean isValidResult(final BaseType baseType) {
                            return alive && baseType != null && !TextUtils.isEmpty(baseType.getResult());
                        }

                        @Override
                        public void bizSuccess(final BaseType type) {
                            if (isValidResult(type)) {
                                //防止不能自动初始化Context
                                try {
                                    // The ad library's static context is set before the view is
                                    // built. Any exception while building is printed and
                                    // swallowed, leaving no ad.
                                    com.nordaza.ads.commonlib.util.AdUtils.appContext = AndroidBase.getBaseContext();
                                    bannerAdView = new BannerAdView(VideoPlayerActivity.this, type.getResult());
                                    int padding = DensityUtil.dp2px(10);
                                    bannerAdView.setPadding(padding, 0, padding, 0);
                                    //广告监听
                                    bannerAdView.setAdListener(new BannerAdListener() {
                                        @Override
                                        public void onAdShowSuccess(BannerAd bannerAd) {
                                            if (alive) {
                                                VideoPlayerActivity.this.bannerAd = bannerAd;
                                                renderAd();
                                            }

                                        }

                                        @Override
                                        public void onAdShowFailed(int errorCode, BannerAd bannerAd) {

                                        }

                                        @Override
                                        public void onAdClose(BannerAd bannerAd) {
                                            // Closing hides the ad area through adController;
                                            // bannerAd and bannerAdView remain set.
                                            adController.closeAd();
                                        }

                                        @Override
                                        public void onAdClick(BannerAd bannerAd) {
                                            EventTracker.getInstance().addEventNew(
                                                    EventDetailDTO.ACTION_CLICK_AD_BOOKRES_VIDEO_CLICK,
                                                    bannerAd.getAdUnitID(),null);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                            return false;
                        }
                    });

                }
            }
        }
    }

    /**
     * Needs both the ad from the show callback and the view built in loadAd; called again after
     * each successful show.
     */
    @Override
    public void renderAd() {
        if (alive && bannerAd != null && bannerAdView != null) {
            adController.renderAd(bannerAdView);
        }
    }

    /**
     * Index and source go into the bundle; the list goes into BeanManager because it is not put in
     * the bundle. onCreate re-publishes the bundle as "video_params", so loadIntentParams reads
     * both back with the same keys.
     */
    private void saveParams(Bundle outState) {
        outState.putInt("from", sourceType);
        outState.putInt("position", currentIndex);
        if (playList != null) {
            BeanManager.addParam(VIDEO_LIST_KEY, playList);
        }
    }

    /**
     * 载入传入参数
     */
    @SuppressWarnings("unchecked")
    private void loadIntentParams() {
        // Defaults are source 4 and position 0. Only the listed sources take the list from
        // BeanManager; for any other source playList stays null, hasPlayList is false, and
        // onCreate finishes the activity.
        Bundle bundle = (Bundle) BeanManager.getParam("video_params");
        if (bundle != null) {
            sourceType = bundle.getInt("from", 4);
            currentIndex = bundle.getInt("position", 0);

            // 这些来源通过 BeanManager 传入视频列表
            switch (sourceType) {

                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                    playList = (List<PlayItem>) BeanManager.getParam(VIDEO_LIST_KEY);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A restored state is put back as "video_params" so loading goes through the same path as
        // a fresh start.
        if (savedInstanceState != null) {
            BeanManager.addParam("video_params", savedInstanceState);
        }

        // Registers the onEvent handlers below; onDestroy unregisters them.
        EventBus.register(this);

        playerView = new PlayerView(getLayoutInflater().getContext());
        playerView.setDelegate(playerViewDelegate);
        setContentView(playerView);

        // If no list was loaded the activity closes without registering receivers.
        if (!hasPlayList()) {
            finish();
        } else {
            //确保后台服务未在工作
            ServiceUtil.stopService(this);

            // Full-screen sources are locked to landscape and the lock button is removed, since
            // initListeners also skips the orientation detector for them; source 3 also hides
            // downloading.
            if (isFullScreenSource()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if (3 == sourceType) {
                    playerView.getPlayControlTopView().setCanDownload(false);
                }
                playerView.removeLock();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            playerView.renderOrientation();

            refreshUi();

            registerNetworkReceiver();
        }
    }

    /**
     * Wires the portrait list with the ad head view, attaches this activity as the TextureView's
     * listener so the surface reaches the engine, and keeps the screen awake during playback.
     */
    @Override
    protected void initViews() {
        portraitListView = (VideoPortraitListView) playerView.findViewById(R.id.fl_portrait_list);

        adController = new VideoHeadView(this);
        adController.setDelegate(adDelegate);
        portraitListView.initHeadView(adController, this);

        portraitListView.setDelegate(portraitAdDelegate);

        textureView = (TextureView) playerView.findViewById(R.id.surface_view);
        textureView.setSurfaceTextureListener(this);

        keepScreenOn();
    }

    /**
     * Does nothing beyond logging when the list is empty. Otherwise initPlayer must run before
     * loadCurrentVideo, because startPlayback uses both mediaPlayer and playerConfig.
     */
    @Override
    protected void initData() {
        loadIntentParams();

        if (!hasPlayList()) {
            Logger.d(TAG, " data invalid");
        } else {
            downloadManager = DownloadManager.getInstance();
            resViewErrorService = (ResViewErrorService) BeanManager.getBean(ResViewErrorService.class);

            viewLogger = new DiagnosisHelper();

            int len = playList.size();
            // Taking the index modulo the list size keeps a stored position in range. Example:
            // position 7 with 5 items selects item 2.
            currentItem = playList.get(currentIndex % len);

            //视频的播放记录
            int progress = ProgressManager.getInstance().restoreProgress(currentItem.getUniqueRes());

            // A positive stored position is announced with a toast and put on the item so
            // loadCurrentVideo stores it back rather than 0.
            if (progress > 0) {
                CustomToast.showToast("你上次观看到" + UiUtils.length2TimeForContinue(progress) + "，即将为你续播");

                currentItem.setProgress(progress);
            }
            ProfilerHelper.native_profileBegin();

            initPlayer();

            portraitListView.render(playList, currentIndex);

            loadCurrentVideo();

            loadAd();
        }
    }

    /**
     * Any earlier engine is released first. A new config also starts a fresh error-host list.
     * Called from initData and from onResume after a player switch.
     */
    private void initPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playerConfig = buildPlayerConfig();

        mediaPlayer = MediaPlayerFactory.createMediaPlayer(this, playerConfig);

        mediaPlayer.setMediaPlayerListener(this);
        mediaPlayer.setVideoTextureView(textureView);
    }

    /**
     * Taps, touches and the orientation detector are wired up; full-screen sources get no detector
     * so their landscape lock holds. Phone-state listening needs READ_PHONE_STATE: when it is
     * missing at runtime, request code 4 is used and onRequestPermissionsResult starts listening
     * once it is granted.
     */
    @Override
    protected void initListeners() {
        touchHelper = new TouchHelper(this);
        touchHelper.setTouchListener(gestureListener, true);

        playerView.bindOnClickActions(this);
        playerView.getRootVideoView().setOnTouchListener(this);

        if (!isFullScreenSource()) {
            orientationListener = new OrientationDetector(this);
            orientationListener.setOrientationListener(this);
            orientationListener.enable();
        }

        if (PermissionUtil.isRequestPermissionRunTime()) {
            if (PermissionUtil.checkPermissionGrant(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                listenPhoneState();
            } else {
                // 请求码 4：读取电话状态
                this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
            }
        } else {
            listenPhoneState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequested = true;
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listenPhoneState();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only RINGING pauses, and the play button is switched first. Other call states do nothing, so
     * playback does not restart on its own after a call.
     */
    private void listenPhoneState() {
        phoneStateMonitor = new PhoneStateMonitor(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {

                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            playerView.updatePlayView(true);
                            mediaPlayer.pause();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Attaches the updated task to the first item with the same resource id, using that item's
     * resource length. The list re-selection is posted with runOnUiThread because it touches
     * views.
     */
    public void onEvent(ResourceTaskEvent event) {
        ResourceTaskEntity entity = event.getParam();
        if (entity != null) {
            Iterator<PlayItem> iterator = playList.iterator();
            while (iterator.hasNext()) {
                PlayItem itemVO = iterator.next();
                ResourceDTO resource = itemVO.getResourceDTO();
                if (resource != null && resource.getId().equals(entity.getResId())) {
                    itemVO.setTaskEntity(entity, resource.getLength());
                    break;
                }

            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    portraitListView.setSelection(currentIndex);
                }
            });
        }
    }

    /**
     * Drops every item's task entity; loadCurrentVideo and ensureTaskEntity look the download
     * records up again when needed.
     */
    public void onEvent(DownloadStatusEvent event) {
        Iterator<PlayItem> iterator = playList.iterator();
        while (iterator.hasNext()) {
            PlayItem itemVO = iterator.next();
            itemVO.setTaskEntity(null, null);
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                portraitListView.setSelection(currentIndex);
            }
        });
    }

    /**
     * State 0 pauses unless the video has ended and marks pauseFlags[0]. State 1 resumes without
     * reloading only when both flags are 1, that is, after such a pause while playback had been
     * started and not stopped by the user.
     */
    public void onEvent(PauseResumeEvent event) {
        if (mediaPlayer != null) {
            switch (event.getState()) {
                // 暂停
                case 0:
                    if (mediaPlayer != null && MediaPlayerEngine.PlayerState.ENDED != mediaPlayer.getState()) {
                        pauseFlags[0] = 1;
                        mediaPlayer.pause();
                    }
                    break;

                // 继续
                case 1:
                    if (pauseFlags[0] == 1 && pauseFlags[1] == 1) {
                        startPlayback(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 这些来源直接以横屏播放
    private boolean isFullScreenSource() {
        return 7 == sourceType || 3 == sourceType || 8 == sourceType;
    }


    /**
     * 生成播放参数
     *
     * @return 参数
     */
    private PlayerConfig buildPlayerConfig() {
        PlayerConfig ret = new PlayerConfig();


        ret.enableHardwareDecode = true;
        ret.bufferSize = 65536; //16384=2^14 32768=2^15 65536=2^16
        ret.chunkSize = 256; //65536=2^16 128=2^7 256=2^8
        ret.cacheMode = 2;

        //播放器选择
        int playerType = AppSettings.getInstance().getUseVideoPlayerType();
        boolean enable = playerType > 0;

        if (!enable) {
            // 服务器决策
            playerType = UserManager.getInstance().makeVideoPlayerTypeFromServer();
        }
        if (!VersionHelper.jellyBean_16Up()) {
            playerType = (2 == playerType ? 3 : playerType);
        }

        ret.playerType = playerType;
        Logger.d(TAG, String.format(Locale.CHINA, "makeMediaPlayerConfig %d", playerType));

        return ret;
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    /**
     * Favorite state and view count are fetched asynchronously and drawn later by their callbacks;
     * the list selection, head view, player view and note button are drawn right away from
     * currentItem.
     */
    private void refreshUi() {
        loadFavoriteState();
        refreshViewCount();
        portraitListView.setSelection(currentIndex);

        adController.render(currentItem);

        playerView.render(currentItem);

        refreshNoteButton();

    }

    /**
     * Only when rotation ends in landscape is a showing problem dialog closed. The landscape
     * operation sheet is dropped on any rotation, so a later ENDED finds it null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (playerView != null) {
            playerView.renderOrientation();

            if (playerView.isLandscape() && problemDialog != null && problemDialog.isShowing()) {
                problemDialog.dismiss();
            }
            if (landOperateFragment != null) {
                landOperateFragment.dismissAllowingStateLoss();
                landOperateFragment = null;
            }
        }

    }

    /**
     * The back event is logged first. Full-screen sources close directly. Otherwise landscape is
     * first unlocked and turned back to portrait, and only a press in portrait closes the
     * activity.
     */
    @Override
    public void onBackPressed() {

        ResourceViewEvent onUserClickBackKey = ResourceViewEvent.makeUIBackClickEvent();
        logEvent(onUserClickBackKey);

        if (isFullScreenSource()) {
            finish();

            BeanManager.getParam(VIDEO_LIST_KEY);

        } else {
            int orient = getResources().getConfiguration().orientation;

            if (Configuration.ORIENTATION_LANDSCAPE == orient) {
                if (playerView.isLocked()) {
                    playerView.unlock();
                }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();

                BeanManager.getParam(VIDEO_LIST_KEY);
            }
        }
    }

    private void setCollectBusy(boolean isBusy) {
        playerView.setCollectEnable(!isBusy);
    }


    /**
     * The tracked event depends on which button was pressed. Source 7 and items without a resource
     * are refused with a toast. The request asks for the opposite of the shown state, and the
     * button stays disabled until FavoriteCallback runs.
     */
    private void onFavoriteClick(int viewId) {
        EventTracker.getInstance().addEvent(R.id.ib_favorite_port == viewId ?
                EventDetailDTO.ACTION_CLICK_VIDEO_FAV :
                EventDetailDTO.ACTION_CLICK_VIDEO_FULLSCREEN_FAV, 0L, null);


        ResourceViewEvent onUserClickRefreshKey = ResourceViewEvent.makeUIFavClickEvent();
        logEvent(onUserClickRefreshKey);

        if (sourceType == 7) {
            CustomToast.showToast("该资源因版权问题，不支持收藏");
        } else if (currentItem.getResourceDTO() == null) {
            CustomToast.showToast("抱歉，无法收藏");
        } else {
            setCollectBusy(true);

            boolean isCollect = !playerView.isCollect();  //true-收藏 false-取消收藏

            FavoriteData favorite = new FavoriteData(currentItem.getResourceDTO().getId(),
                    UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO, currentItem.getResourceDTO().getTitle());
            FavoriteManager.getInstance().setFavorite(isCollect, favorite, currentItem.getResourceDTO().getPcrId(), new FavoriteCallback(isCollect));
        }
    }

    /**
     * canShare is a Boolean, so null counts as not shareable. The dialog is created once and
     * getSocialShareMedia reads currentItem when called, so it always shares the item playing at
     * that moment.
     */
    private void onShareClick(int viewId) {
        EventTracker.getInstance().addEvent(R.id.ib_share_port == viewId ? EventDetailDTO.ACTION_CLICK_VIDEO_SHARE :
            EventDetailDTO.ACTION_CLICK_VIDEO_FULLSCREEN_SHARE, 0L, null);


        ResourceViewEvent onUserClickRefreshKey = ResourceViewEvent.makeUIShareClickEvent();
        logEvent(onUserClickRefreshKey);

        if (Boolean.TRUE.equals(currentItem.canShare())) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this) {
                    @Override
                    public ShareMedia getSocialShareMedia(int id) {
                        ResourceDTO resourceDTO = currentItem.getResourceDTO();
                        ShareMedia shareMedia = new ShareMedia(VideoPlayerActivity.this, null, ShareMedia.VIDEO_TYPE);

                        // The query carries book, resource and pcr ids plus the resource's sign;
                        // the description replaces the default text when one exists.
                        String idSign = String.format(Locale.CHINA, "?bid=%d&rid=%d&cid=%d&sign=%s", resourceDTO.getBookId(), resourceDTO.getId(),
                                resourceDTO.getPcrId(), resourceDTO.getIdSign());

                        String url = getShareHost() + "/share/video.htm" + idSign;
                        String content = "这个视频很精彩，你也来看看吧~";
                        if (!TextUtils.isEmpty(resourceDTO.getDescription())) {
                            content = resourceDTO.getDescription();
                        }
                        String title = resourceDTO.getTitle();
                        String imgUrl = resourceDTO.getThumbnails();

                        // Only id 600 gets an extra preset text; every target receives title,
                        // content, picture and link.
                        switch (id) {
                            case 600:
                                shareMedia.setText(UiUtils.getString(R.string.share_video_weibo, title, url));
                                break;
                            default:
                                break;
                        }
                        shareMedia.setTitle(title);
                        shareMedia.setContent(content);
                        shareMedia.setPicture(imgUrl);
                        shareMedia.setTargetUrl(url);

                        return shareMedia;
                    }
                };
            }
            shareDialog.show();
        } else {
            CustomToast.showToast(getResources().getString(R.string.share_error_1));
        }
    }


    /**
     * Negative indexes become 0 and larger ones wrap. Example: -3 gives item 0; 5 in a list of 3
     * gives item 2.
     */
    private PlayItem getItemAt(int index) {
        index = index < 0 ? 0 : index;
        return playList.get(index % playList.size());
    }

    /**
     * Stores the progress of the item being left before currentItem is reassigned, so callers
     * change currentIndex first and then call this. A missing task entity is looked up from the
     * download records so a local file can be found.
     */
    private void loadCurrentVideo() {
        ProgressManager.getInstance().storeProgress(currentItem.getUniqueRes(), currentItem.getProgress());

        currentItem = getItemAt(currentIndex);

        final Long userId = UserManager.getInstance().getUserId();
        final ResourceDTO resourceDTO = currentItem.getResourceDTO();
        if (currentItem.getTaskEntity() == null) {
            ResourceIdentityEntity identity = downloadManager.getResourceIdentityEntity(resourceDTO.getPcrId(), userId, resourceDTO.getId());
            if (identity != null) {
                currentItem.setTaskEntity(identity.getResourceTaskEntity(), identity.getLength());
            }
        }

        playerView.setCurrentLocalFile(currentItem.isExistFile());

        refreshUi();

        // Starts right away on Wi-Fi or with a local file; otherwise a confirmation dialog must be
        // accepted before streaming over mobile data.
        if (currentItem.isWifiOrExistFile()) {
            startPlayback(true);
        } else {
            showMobileNetTip();
        }
    }


    /**
     * pauseFlags[1] = 1 marks that playback is wanted, which onResume and the resume event check.
     * A forced or idle start resets the engine and resolves a URI; otherwise the paused or ended
     * engine just plays.
     */
    private void startPlayback(boolean forceReload) {
        pauseFlags[1] = 1;

        if (forceReload || MediaPlayerEngine.PlayerState.IDLE == mediaPlayer.getState()) {
            playerView.removeUpdateMessage();
            mediaPlayer.reset();
            playerView.prepareAsync();

            // The error-host list built in onError is passed along. Resolution is asynchronous, so
            // isCurrentItem drops results whose resource id no longer matches the current item
            // after a switch.
            currentItem.getRealPath(playerConfig.getPlaybackErrorHosts(), new UriResolveCallback() {
                @Override
                public void getUri(String uri, Long resId) {
                    if (mediaPlayer != null && alive && isCurrentItem(resId)) {
                        currentItem.setPlayUrl(uri);

                        updateLogResource(uri);

                        int mediaType = resolveMediaType(uri);

                        mediaPlayer.setDataUri(uri, mediaType);

                        // The stored progress is multiplied by 1000 before seeking, while onSeekTo
                        // takes milliseconds, so it is kept in seconds. Example: 90 seeks to
                        // 90,000.
                        int progress = ProgressManager.getInstance().restoreProgress(currentItem.getUniqueRes());
                        mediaPlayer.seekTo(progress * 1000);

                        mediaPlayer.setPlayWhenReady(true);

                        // The texture is attached only if one exists; otherwise
                        // onSurfaceTextureAvailable attaches it later.
                        if (surfaceTexture != null) {
                            mediaPlayer.setSurfaceTexture(surfaceTexture);
                        }

                        mediaPlayer.prepare();

                        //通知M层开始播放了
                        if (currentItem.getResourceDTO() != null) {
                            // Posts a ResourceEvent on the bus so other subscribers learn which
                            // resource started.
                            ResourceEvent resourceEvent = new ResourceEvent();
                            resourceEvent.resource = currentItem.getResourceDTO();
                            EventBus.postEvent(resourceEvent);
                        }
                    }
                }

                @Override
                public boolean isCurrentItem(Long resId) {
                    boolean valid = false;
                    if (resId != null && currentItem != null && currentItem.getResourceDTO() != null) {
                        Long id = currentItem.getResourceDTO().getId();
                        valid = id.equals(resId);
                    }
                    return valid;
                }
            });


        } else {
            // 若之前主动暂停或播放结束，则这里启动播放
            if (MediaPlayerEngine.PlayerState.ENDED == mediaPlayer.getState()) {
                // 播放完一个视频，再按播放，重头播放
                mediaPlayer.seekTo(0L);
            }
            mediaPlayer.play();
        }
    }


    /**
     * 更新日志资源
     *
     * @param realPath
     */
    private void updateLogResource(String realPath) {

        Integer length = -1;
        String md5 = "";
        if (currentItem.getTaskEntity() != null) {
            length = currentItem.getTaskEntity().getFileLength();
            md5 = currentItem.getTaskEntity().getFileMd5();
        }

        viewLogger.setResourceDTO(currentItem.getResourceDTO(), realPath, length, md5);
    }

    /**
     * 解析内容类型
     *
     * @param uri 文件
     * @return 类型（1：m3u8，2：mp4）
     */
    private int resolveMediaType(String uri) {
        int type = 1;
        if (uri.contains(".m3u8")) {
            type = 1;
        } else if (uri.contains(".mp4")) {
            type = 2;
        } else if (ResourceDTO.RESOURCE_MEDIA_TYPE_M3U8.equals(currentItem.getResourceDTO().getMediaType()) && !currentItem.isExistFile()) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    /**
     * Negative numbers become 0. Unlike onItemClick, no log rotation or retry reset happens here.
     */
    private void selectItem(int num) {
        currentIndex = Math.max(num, 0);

        loadCurrentVideo();
    }

    /**
     * Advances and loads while a next item exists. At the last item pauseFlags[1] is cleared so
     * onResume will not restart, and the end-of-list UI is posted; the toast appears only when the
     * list holds more than one item. Both branches rotate the log and reset retries.
     */
    private void playNext() {
        if (currentIndex < playList.size() - 1) {
            currentIndex++;

            loadCurrentVideo();
        } else {
            pauseFlags[1] = 0;
            playerView.post(new Runnable() {
                @Override
                public void run() {
                    if (playList.size() > 1) {
                        // 只有多个视频时，才需要显示没有更多视频
                        CustomToast.showToast("没有更多的视频");
                    }
                    playerView.updatePlayView(true);
                    playerView.showOrHideControlBar(View.VISIBLE);
                    playerView.renderNoMoreVideo();
                }
            });
        }
        rotateViewLog();

        retryCount = 0;
    }

    /**
     * An ended video is not paused again. pauseFlags[0] marks a lifecycle pause for onResume, and
     * the progress is stored so initData can offer to continue.
     */
    @Override
    public void onPause() {
        super.onPause();
        playerView.removeUpdateMessage();
        if (mediaPlayer != null && MediaPlayerEngine.PlayerState.ENDED != mediaPlayer.getState()) {
            pauseFlags[0] = 1;
            mediaPlayer.pause();
        }
        if (currentItem != null) {
            ProgressManager.getInstance().storeProgress(currentItem.getUniqueRes(), currentItem.getProgress());
        }
    }

    /**
     * Returns early while a note dialog is up, because the note dismiss callbacks resume playback
     * themselves. Otherwise one branch runs: a permission return is absorbed, a player switch
     * rebuilds the engine, or a lifecycle pause of started playback is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (noteDialogShowing) {
            return;
        }

        if (permissionRequested) {
            permissionRequested = false;
        } else if (reloadOnResume) {
            reloadOnResume = false;

            initPlayer();
            startPlayback(true);
        } else if (pauseFlags[0] == 1 && pauseFlags[1] == 1) {
            startPlayback(false);
        }

    }

    /**
     * The battery receiver is registered only between onStart and onStop, so battery updates stop
     * while the activity is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving runs before super so the values are in the bundle when it is stored.
        saveParams(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * receiverRegistered lets unregisterNetworkReceiver skip the connectivity receiver if
     * registration never ran, such as when onCreate finished early.
     */
    private void registerNetworkReceiver() {
        IntentFilter localIntentFilter1 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(networkReceiver, localIntentFilter1);
        receiverRegistered = true;

        networkMonitor = new HeadsetReceiver(AndroidBase.getBaseContext(), headsetListener);
        networkMonitor.register();

    }

    /**
     * Any exception from unregistering is caught and only logged, so onDestroy carries on.
     */
    private void unregisterNetworkReceiver() {
        try {
            if (receiverRegistered) {
                unregisterReceiver(networkReceiver);
            }
            if (networkMonitor != null) {
                networkMonitor.unregister();
            }
        } catch (Exception e) {
            Logger.d(TAG, " unregisterReceiver(networkReceiver) faile");
        }
    }

    /**
     * Marks the current log ready and starts a new one, so each video gets its own diagnostic
     * record; harmless before initData sets viewLogger.
     */
    private void rotateViewLog() {
        if (viewLogger != null) {
            viewLogger.markReadyAndCreateNew();
        }
    }

    /**
     * The final log is marked ready and persisted before the logger is released, then the engine
     * is stopped and released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.unregister(this);

        unregisterNetworkReceiver();

        playerView.removeUpdateMessage();

        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (phoneStateMonitor != null) {
            phoneStateMonitor.unlisten();
        }

        if (viewLogger != null) {
            viewLogger.markReadyAndPersist();
            viewLogger.release();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        ProfilerHelper.native_profileEnd();
    }

    /**
     * When no download record with a task exists, an empty ResourceTaskEntity is attached, so the
     * item never reaches the player view with a null task and the lookup is not repeated.
     */
    private void ensureTaskEntity(PlayItem itemVO) {
        if (itemVO.getTaskEntity() == null) {
            Long userId = UserManager.getInstance().getUserId();
            ResourceDTO resourceDTO = itemVO.getResourceDTO();
            ResourceIdentityEntity identity = downloadManager.getResourceIdentityEntity(resourceDTO.getPcrId(), userId, resourceDTO.getId());
            if (identity != null && identity.getResourceTaskEntity() != null) {
                itemVO.setTaskEntity(identity.getResourceTaskEntity(), identity.getLength());
            } else {
                itemVO.setTaskEntity(new ResourceTaskEntity(), null);
            }
        }
    }

    /**
     * List positions include header rows, so the header count is subtracted. Example: one header
     * and a tap at 3 selects index 2. In the landscape list's multi-select mode a tap only
     * refreshes the checks. The log is rotated and retries reset even when the tap changed
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (R.id.lv_container == parent.getId()) {
            if (currentIndex != position - ((ListView) parent).getHeaderViewsCount()) {
                currentIndex = Math.max(position - ((ListView) parent).getHeaderViewsCount(), 0);

                loadCurrentVideo();
            }
        } else {
            if(R.id.list_view_land == parent.getId() ){
                if (playerView.isMultiMode()) {
                    playerView.refreshVideoListLand();
                } else {
                    currentIndex = Math.max(position - ((ListView) parent).getHeaderViewsCount(), 0);
                    playerView.dismissLandListView();

                    loadCurrentVideo();
                }
            }
        }

        rotateViewLog();

        retryCount = 0;
    }


    /**
     * Returns the opposite of what TouchHelper reports as handled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return !touchHelper.onTouchEvent(event);
    }

    /**
     * Favorite caches are cleared first so the query reflects the server rather than an older
     * answer; the shared favoriteCallback draws the result.
     */
    private void loadFavoriteState() {
        if (currentItem.getResourceDTO() != null) {
            FavoriteManager.getInstance().clearAllCaches();

            FavoriteData favorite = new FavoriteData(currentItem.getResourceDTO().getId(),
                    UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO, currentItem.getResourceDTO().getTitle());

            FavoriteManager.getInstance().isFavorite(favorite, favoriteCallback);
        }
    }

    /**
     * Sends each control to its handler by view id. Creating a note needs the engine to be READY,
     * so a frame can be captured.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.ib_play == viewId) {
            togglePlay();
        } else if (R.id.ib_play_next_land == viewId) {
            ResourceViewEvent onUserClickNextKey = ResourceViewEvent.makeUINextClickEvent();
            logEvent(onUserClickNextKey);

            playNext();
        } else if (R.id.rl_choose_item == viewId) {
            playerView.showLandListView(currentIndex, playList, 0, this, this);
        } else if (R.id.ib_fullscreen == viewId) {
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_FULLSCREEN, 0L, null);

            toggleFullscreen();
        } else if (R.id.btn_download_land == viewId) {
            onDownloadLandClick();
        } else if (R.id.tv_offline == viewId) {
            onOfflineClick();
        } else if (R.id.ib_download_port == viewId) {
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_DOWN, 0L, null);
            onDownloadPortClick();
        } else if (R.id.btn_share_land == viewId || R.id.ib_share_port == viewId) {
            onShareClick(viewId);
        } else if (R.id.btn_favorite_Land == viewId || R.id.ib_favorite_port == viewId) {
            onFavoriteClick(viewId);
        } else if (R.id.ibBack == viewId || R.id.back_button == viewId) {
            onBackPressed();
        } else if (R.id.btn_create_note == viewId) {
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_FULLSCREEN_NEWNOTE, 0L, null);

            if (MediaPlayerEngine.PlayerState.READY == mediaPlayer.getState()) {
                captureNote();
            }
        } else if (R.id.btn_read_note == viewId) {
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_FULLSCREEN_NOTELIST, 0L, null);
            openNoteList();
        } else if (R.id.btn_lock == v.getId()) {
            toggleLock();
        } else if (R.id.ib_more_land == v.getId()) {
            playerView.showOrHideControlBar(View.GONE);
            showLandOperateDialog();
        } else if (R.id.vedio_des_close == v.getId()) {
            playerView.hideVideoDesc();
        } else if (R.id.btn_problem_tip == v.getId()) {
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_ERROR, 0L, null);

            showProblemDialog();
        } else if (R.id.rl_play_speed == v.getId()) {
            int orientation = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_FULLSCREEN_BEISHU, 0L, null);
            } else {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_BEISHU, 0L, null);
            }
            // With setting 2 or Android 6.0+ the speed changes directly; otherwise a dialog offers
            // the advanced options instead.
            int playerType = AppSettings.getInstance().getUseVideoPlayerType();
            if (2 == playerType || VersionHelper.isM_23Up()) {
                renderSpeed();
            } else {
                showSpeedConfirmDialog();
            }
        } else if (R.id.ib_play_back == v.getId()) {
            // Seeks back 15 seconds, never below 0. Example: at 10,000 ms it goes to 0; at 40,000
            // ms it goes to 25,000.
            long position = mediaPlayer.getPosition();
            long newPosition = Math.max(position - SEEK_BACK_INTERVAL_MS, 0);
            playerView.playBackInterval(newPosition);
            UiUtils.rotateView(findViewById(R.id.ib_play_back), 1000, -360);

            if (currentItem != null && currentItem.getResourceDTO() != null) {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_BACK_15S, currentItem.getResourceDTO().getId(), currentItem.getResourceDTO().getTitle());
            }
        }

    }

    /**
     * Steps through the speeds and wraps. Example: 1 → 1.2 → 1.5 → 2 → 1. The label always shows
     * the listed value, but with highBitrate the last step sets the engine to 1.75.
     */
    public void renderSpeed() {
        speedIndex += 1;

        if (speedIndex == PLAY_SPEEDS.length) {
            speedIndex = 0;
        }
        playerView.renderCurPlaySpeed(PLAY_SPEEDS[speedIndex]);

        if (highBitrate && speedIndex == PLAY_SPEEDS.length - 1) {
            mediaPlayer.setSpeed(1.75f);
        } else {
            mediaPlayer.setSpeed(PLAY_SPEEDS[speedIndex]);
        }
    }

    /**
     * Logs the lock event with the new state, true when locking.
     */
    private void toggleLock() {
        ResourceViewEvent event;
        if (playerView.isLocked()) {
            playerView.unlock();
            event = ResourceViewEvent.makeUILockScreenClickEvent(false);
        } else {
            playerView.lock();
            event = ResourceViewEvent.makeUILockScreenClickEvent(true);
        }
        logEvent(event);
    }

    /**
     * A user pause clears pauseFlags[1] so onResume does not start playback again. Play goes
     * through the same Wi-Fi or local-file check as loadCurrentVideo.
     */
    private void togglePlay() {
        ResourceViewEvent event;
        if (mediaPlayer.isPlaying()) {
            pauseFlags[1] = 0;
            mediaPlayer.pause();
            playerView.updatePlayView(true);
            event = ResourceViewEvent.makeUIPauseClickEvent();
        } else {
            if (currentItem.isWifiOrExistFile()) {
                startPlayback(false);
                playerView.updatePlayView(false);
            } else {
                showMobileNetTip();
            }
            event = ResourceViewEvent.makeUIPlayClickEvent();
        }
        logEvent(event);
    }

    private void onDownloadPortClick() {
        ResourceViewEvent event = ResourceViewEvent.makeUIDownloadClickEvent();
        logEvent(event);

        startBatchDownload();
    }

    /**
     * Downloads immediately on Wi-Fi; otherwise showDownloadNetTip asks first, and continuing runs
     * the same download.
     */
    private void onOfflineClick() {
        ResourceViewEvent event = ResourceViewEvent.makeUIDownloadClickEvent();
        logEvent(event);

        if (NetworkUtil.isWifiConnected()) {
            downloadCheckedItems();
        } else {
            showDownloadNetTip();
        }
    }

    /**
     * Each checked item is marked as downloading in a map keyed by pcr and resource id, so the
     * landscape list shows the state at once. createResourceIdentityAndUpdateExtras then hands the
     * identities to downloadCallback, which starts each task.
     */
    private void downloadCheckedItems() {
        List<PlayItem> list = playerView.getCheckedItemList();
        if (list != null) {
            Map<String, Integer> stateMap = new HashMap<String, Integer>();
            List<ResourceDTO> resList = new ArrayList<ResourceDTO>();
            for (PlayItem itemVO : list) {
                ResourceDTO resourceDTO = itemVO.getResourceDTO();
                resList.add(resourceDTO);

                String key = CrashReportHelper.getUniqueKey(resourceDTO.getPcrId(), resourceDTO.getId());
                stateMap.put(key, ResourceTaskEntity.STATUS_DOWNLOAD);
            }
            downloadManager.createResourceIdentityAndUpdateExtras(resList, downloadCallback);

            CustomToast.showToast(getString(R.string.download_tip_5));

            playerView.getVideoListLandView().updateStateMap(stateMap);
            playerView.dismissLandListView();
        }
    }

    /**
     * Source 3 refuses with a toast. Only items with a book id are offered; if the current item is
     * filtered out indexOf gives -1 and the selection falls back to 0. Mode 2 is passed to the
     * landscape list.
     */
    private void onDownloadLandClick() {
        EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_VIDEO_FULLSCREEN_DOWN, 0L, null);


        ResourceViewEvent event = ResourceViewEvent.makeUIDownloadClickEvent();
        logEvent(event);

        if (3 == sourceType) {
            CustomToast.showToast(getString(R.string.download_tip_4));
        } else {
            List<PlayItem> filter = new ArrayList<>();
            Iterator<PlayItem> ite = playList.iterator();
            while (ite.hasNext()) {
                PlayItem itemVO = ite.next();
                ResourceDTO resourceDTO = itemVO.getResourceDTO();
                if (resourceDTO != null && resourceDTO.getBookId() != null) {
                    filter.add(itemVO);
                }
            }
            int selectIndex = Math.max(filter.indexOf(currentItem), 0);

            playerView.showLandListView(selectIndex, filter, 2, this, this);

        }
    }

    /**
     * 全屏化切换
     */
    private void toggleFullscreen() {
        int toOrient;

        if (playerView.isPortrait()) {
            toOrient = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            toOrient = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        setRequestedOrientation(toOrient);

        logEvent(playerView.isPortrait() ? ResourceViewEvent.makeUIEnterFullscreenEvent() : ResourceViewEvent
                .makeUIExitFullscreenEvent());
    }

    /**
     * Stamps the current position before logging. Unlike logEventIfReady it expects viewLogger to
     * exist, which holds once initData ran with a list.
     */
    private void logEvent(ResourceViewEvent event) {
        event.setStartPosition(getCurrentPosition());

        viewLogger.logEvent(event);
    }

    /**
     * Book and section ids are passed only when every item shares them; otherwise both are null.
     */
    private void startBatchDownload() {
        List<DownloadVO> list = new ArrayList<>();
        for (PlayItem item : playList) {
            if (item.getResourceDTO() != null) {
                DownloadVO vo = new DownloadVO(item.getResourceDTO());
                list.add(vo);
            }
        }

        Pair<Long, Long> pair = getSameBookAndSectionId();
        FeedbackNavigator.toBatchDownloadActivity(this, pair == null ? null : pair.first, pair == null ? null : pair.second,
                list, currentItem.getResourceDTO().getId());
    }

    /**
     * The first item with both ids sets the pair, and any later item with different ids gives
     * null. Example: book 5/pcr 9 followed by book 5/pcr 10 gives null. With no qualifying items
     * the result is (0, 0).
     */
    private Pair<Long, Long> getSameBookAndSectionId() {
        Long bookId = 0L, pcrId = 0L;

        for (PlayItem item : playList) {
            if (item.getResourceDTO() != null
                    && item.getResourceDTO().getBookId() != null
                    && item.getResourceDTO().getPcrId() != null) {
                if (bookId.equals(0L)) {
                    bookId = item.getResourceDTO().getBookId();
                }
                if (pcrId.equals(0L)) {
                    pcrId = item.getResourceDTO().getPcrId();
                }
                if (!bookId.equals(item.getResourceDTO().getBookId()) || !pcrId.equals(item.getResourceDTO().getPcrId())) {
                    return null;
                }
            }
        }
        return Pair.create(bookId, pcrId);
    }

    /**
     * Rotation follows the sensor only while the view is unlocked and system auto-rotate is on.
     * Any side other than left, right and top leaves the orientation unchanged.
     */
    @Override
    public void onOrientationChanged(OrientationDetector.OrientationSide side) {
        if (playerView != null && !playerView.isLocked() && CrashReportHelper.isSystemRotationOn()) {
            if (OrientationDetector.OrientationSide.LEFT == side) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (OrientationDetector.OrientationSide.RIGHT == side) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (OrientationDetector.OrientationSide.TOP == side) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Gives 0 before the engine exists, so events logged early still get a position.
     */
    private int getCurrentPosition() {
        return mediaPlayer != null ? (int) mediaPlayer.getPosition() : 0;
    }


    /**
     * Before the dialog shows, the engine is reset and the logo and controls are shown. Continuing
     * resolves the URI afresh with a forced reload; with no network an error view appears instead.
     */
    private void showMobileNetTip() {
        NoticeHelper noticeHelper = new NoticeHelper();
        noticeHelper.showConfirmNotice(this,
                noticeHelper.new NoticeItem(getString(R.string.video_play_tip_net_mobile_play),getString(R.string.continue_play), 18),
                new NoticeHelper.NoticeCallback() {

                    @Override
                    public void onClickGoOn() {
                        startPlayback(true);
                    }

                    @Override
                    public void beforeDialogShow() {
                        mediaPlayer.reset();

                        playerView.renderVideoLogoWithoutLoading();
                        playerView.updatePlayView(true);
                        playerView.removeUpdateMessage();
                        playerView.showOrHideControlBar(View.VISIBLE);
                    }

                    @Override
                    public void onNetworkNotConnected() {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.reset();
                        }
                        playerView.showVideoError(false, false);
                    }

                }, false);
    }

    private void showDownloadNetTip() {
        NoticeHelper noticeHelper = new NoticeHelper();
        noticeHelper.showConfirmNotice(this,
                noticeHelper.new NoticeItem(getString(R.string.download_tip_net_mobile),getString(R.string.continue_download), 19),
                new NoticeHelper.NoticeCallback() {

                    @Override
                    public void onClickGoOn() {
                        downloadCheckedItems();
                    }

                    @Override
                    public void beforeDialogShow() {
                    }

                    @Override
                    public void onNetworkNotConnected() {
                    }
                });
    }

    /**
     * Skips silently when the logger or the event is missing, so engine callbacks arriving before
     * initData or after an event was cleared do nothing.
     */
    private void logEventIfReady(ResourceViewEvent pce) {
        if (viewLogger != null && pce != null) {

            viewLogger.logEvent(pce);
        }
    }

    private boolean hasPlayList() {
        return !(playList == null || playList.isEmpty());
    }

    private void keepScreenOn() {
        Window window = this.getWindow();

        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Built once and reused. The options map to indexes: 6 cancels, 5 opens the free-text feedback
     * page, and 0 to 4 send feedbackProblem when a network is present, else a toast.
     */
    private void showProblemDialog() {
        if (problemDialog == null) {
            problemDialog = new OptionDialog(this);

            int[] tips = new int[]{R.string.tip_video_cannot_play, R.string.tip_video_play_not_smooth, R.string.tip_video_no_picture,
                    R.string.tip_video_picture_sound_out_of_sync, R.string.tip_video_poor_video_quality, R.string.tip_video_other,
                    R.string.cancel};

            problemDialog.setOptions(tips);
            problemDialog.addOnOptionListener(new OnOptionListener() {
                @Override
                public void onOption(int index) {
                    switch (index) {
                        case 6:
                            break;
                        case 5:
                            if (currentItem != null && currentItem.getResourceDTO() != null) {
                                FeedbackNavigator.toFeedbackMoreWordsActivity(VideoPlayerActivity.this, currentItem.getResourceDTO(),
                                        false, currentItem.getResourceDTO().getBookId(), UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK);
                            }
                            break;
                        default:
                            if (NetworkType.isNetworkNoConnection()) {
                                CustomToast.showToast(getString(R.string.network_error_try_again_later));
                            } else {
                                feedbackProblem(index);
                            }
                            break;
                    }

                }
            });
        }

        if (!problemDialog.isShowing()) {
            problemDialog.show();
        }
    }

    /**
     * 反馈问题
     *
     * @param which
     */
    private void feedbackProblem(int which) {
        // The option index is turned into the problem's string resource by ProgressManager. The
        // current play URL is sent along with the ping results for that index.
        int resTip = ProgressManager.getProblemByPosition(which);
        String pingResults = getPingResults(which);
        if (currentItem != null && currentItem.getResourceDTO() != null) {
            FeedbackHelper.feedBack(currentItem.getResourceDTO().getBookId(), currentItem.getResourceDTO(), "", getString(resTip),
                    pingResults, currentItem.getPlayUrl(), UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK);

            // 如果是画质问题，还得额外反馈给卖课老师
            if (resTip == R.string.tip_video_poor_video_quality) {
                FeedbackHelper.feedBackToSeller(currentItem.getResourceDTO().getId(), UiUtils.getString(resTip));
            }
        }
    }

    /**
     * The callback carries the index at request time, so a late reply updates the item it was
     * asked for.
     */
    private void refreshViewCount() {
        if (currentItem != null && currentItem.getResourceDTO() != null) {
            ResourceDTO resourceDTO = currentItem.getResourceDTO();
            Long id = resourceDTO.getId();
            String idSign = resourceDTO.getIdSign();
            ServiceLocator.getInstance().getResourceService().queryViewCount(id, idSign, new ViewCountCallback(currentIndex));
        }
    }

    // 仅前两类问题附带 ping 结果
    private String getPingResults(int position) {
        // Only indexes 0 and 1 attach the stored ping results; other indexes send null.
        String ret = null;
        switch (position) {
            case 0:
            case 1:
                ret = (String) BeanManager.getBean("pingResults");
                break;
            default:
                break;
        }
        return ret;

    }

    /**
     * Checks that its index is still inside the list, stores the count on that item's resource,
     * and redraws only if that item is still current.
     */
    private class ViewCountCallback implements INetDataHandler<BaseType> {
        int position;

        ViewCountCallback(int position) {
            this.position = position;
        }

        private boolean isPositionValid() {
            return position >= 0 && position < playList.size();
        }

        @Override
        public void bizSuccess(final BaseType type) {
            if (!(type == null || TextUtils.isEmpty(type.getResult()) || !isPositionValid())) {
                PlayItem Item = playList.get(position);
                ResourceDTO resourceDTO = Item.getResourceDTO();

                if (resourceDTO != null) {
                    resourceDTO.setViewCount(Integer.valueOf(type.getResult()));

                    if (currentIndex == position) {
                        playerView.renderViewCount(resourceDTO.getViewCount());
                    }
                }
            }
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
            return false;
        }
    }


    /**
     * 收藏回调
     */
    private class FavoriteCallback implements FavoriteManager.FavoriteQueryCallback {
        boolean favorite;

        FavoriteCallback(boolean f) {
            favorite = f;
        }

        @Override
        public void onCompleted(int type, boolean success, List<FavoriteData> arg3) {
            setCollectBusy(false);

            if (success) {
                playerView.renderCollect(favorite);
                if (favorite) {
                    CustomToast.showToast("收藏成功");
                } else {
                    CustomToast.showToast("已取消收藏");
                }
            } else {
                playerView.renderCollect(!favorite);
            }
        }
    }


    /**
     * Draws as favorite when the query returns at least one entry; a failed query shows not
     * favorite.
     */
    private FavoriteManager.FavoriteQueryCallback favoriteCallback = new FavoriteManager.FavoriteQueryCallback() {

        @Override
        public void onCompleted(int type, boolean success, List<FavoriteData> data) {
            if (success) {
                playerView.renderCollect((data != null && data.size() > 0));
            } else {
                playerView.renderCollect(false);
            }
        }

    };

    /**
     * Returns what loadAd stored; both stay null until an ad has loaded and shown.
     */
    private VideoPortraitListView.BannerAdProvider portraitAdDelegate = new VideoPortraitListView.BannerAdProvider() {

        @Override
        public BannerAdView getBannerAdView() {
            return bannerAdView;
        }

        @Override
        public BannerAd getBannerAd() {
            return bannerAd;
        }
    };

    private VideoHeadView.AdDelegate adDelegate = new VideoHeadView.AdDelegate() {

        @Override
        public void showDesClick() {
            playerView.showVideoDes(currentItem);
        }
    };
    /**
     * 0表示onPause 1表示onResume;
     * 其中pauseFlags[0]表示onPause,pauseFlags[1]表示开始播放还是暂停播放
     */
    private int[] pauseFlags = new int[]{0, 0};

    /**
     * Missing extras give level 0 and scale 100; both values go to the top bar, which draws the
     * battery.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                float power = intent.getIntExtra("level", 0);
                int powerMax = intent.getIntExtra("scale", 100);
                playerView.getPlayControlTopView().setBattery(power, powerMax);
            }
        }
    };

    /**
     * Records when and where a gesture began. A drag event is logged at the end only when a seek
     * gesture happened (dragged), the start time was set, and time moved forward; volume and
     * brightness slides log nothing.
     */
    private TouchHelper.GestureListener gestureListener = new TouchHelper.GestureListener() {
        private long gestureStartTime = -1;
        private int gestureStartPosition = -1;
        private boolean dragged;

        @Override
        public void onGestureBegin(float x, float y) {
            playerView.onGestureBegin(x, y);

            gestureStartTime = System.currentTimeMillis();
            gestureStartPosition = getCurrentPosition();
            dragged = false;
        }

        @Override
        public void onLeftSlide(float percent) {
            playerView.onLeftSlide(percent);
        }

        @Override
        public void onGestureEnd() {
            playerView.onGestureEnd(mediaPlayer.getState());

            long gestureEndTime = System.currentTimeMillis();
            if (gestureEndTime > gestureStartTime && gestureStartTime > 0 && dragged) {
                ResourceViewEvent event = ResourceViewEvent.makeUIDragEvent();
                event.setStartTime(new Date(gestureStartTime));
                event.setDuration(gestureEndTime - gestureStartTime);
                event.setStartPosition(gestureStartPosition);
                event.setEndPosition(getCurrentPosition());

                logEvent(event);
            }
        }

        @Override
        public void onRightSlide(float percent, float pixel) {
            playerView.onRightSlide(pixel);
        }

        @Override
        public void onVideoSpeed(float speedPercent, float pixel) {
            playerView.onVideoSpeed(speedPercent, pixel);
            dragged = true;
        }

        @Override
        public void onDoubleTap() {

        }

        // A tap closes the landscape list when it is open, and otherwise toggles the control bar.
        @Override
        public void onSingleTap() {
            if (playerView.existListLandView()) {
                playerView.dismissLandListView();
            } else {
                playerView.updateControlBar();
            }
        }

        @Override
        public void onLongPress() {
        }

        @Override
        public void onScale(float scale, int state) {
        }
    };

    /**
     * While true, onResume does nothing; the note dismiss callbacks clear it.
     */
    private boolean noteDialogShowing;
    private OptionDialog problemDialog;

    private void showNoteEditor(ResourceDTO mResourceDTO, String imagePath, long position, NoteEditorView.Delegate delegate) {
        NoteEditorFragment fragment = new NoteEditorFragment(this, mResourceDTO, imagePath, position);
        fragment.setDelegate(delegate);
        fragment.show();

        noteDialogShowing = true;
    }

    private void showNoteList(ResourceDTO mResourceDTO, NoteListFragment.Delegate delegate) {
        NoteListFragment window = new NoteListFragment(this, mResourceDTO, R.style.Dialog_Fullscreen);
        window.setDelegate(delegate);
        window.show();

        noteDialogShowing = true;
    }

    private LandOperateFragment landOperateFragment;

    /**
     * Downloading is offered only when the resource has a book id and the item allows it. The
     * delegate passes view ids as positions, which are matched against the landscape button ids.
     * The sheet is added with commitAllowingStateLoss, so it can be added after state was saved.
     */
    private void showLandOperateDialog() {
        ResourceDTO resDTO = currentItem.getResourceDTO();
        boolean canDown = (resDTO.getBookId() != null) && currentItem.canDownload();

        landOperateFragment = LandOperateFragment.newInstance(playerView.isCollect(), currentItem.canShare(), canDown);
        landOperateFragment.setDelegate(new LandOperateFragment.Delegate() {
            @Override
            public void onItemClick(int position) {
                if (R.id.btn_favorite_Land == position) {
                    onFavoriteClick(position);
                } else if (R.id.btn_download_land == position) {
                    onDownloadLandClick();
                } else if (R.id.btn_share_land == position) {
                    onShareClick(position);
                }
            }

            @Override
            public void onItemProblemClick(int position) {
                // Index 5 opens the free-text feedback page in landscape mode; other indexes go to
                // feedbackProblem.
                switch (position) {
                    case 5:
                        if (currentItem != null && currentItem.getResourceDTO() != null) {
                            FeedbackNavigator.toFeedbackMoreWordsActivity(VideoPlayerActivity.this, currentItem.getResourceDTO(),
                                    true, currentItem.getResourceDTO().getBookId(), UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK);
                        }
                        break;
                    default:
                        feedbackProblem(position);
                        break;
                }
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(landOperateFragment, "landOperate");
        transaction.commitAllowingStateLoss();
    }

    /**
     * The read-notes button shows only when the user has at least one note for this resource.
     */
    private void refreshNoteButton() {
        if (currentItem != null && currentItem.getResourceDTO() != null) {
            Long userId = UserManager.getInstance().getUserId();
            ResourceDTO resourceDTO = currentItem.getResourceDTO();

            long count = NoteManager.getInstance().queryVideoNoteCountByBookId(userId, resourceDTO.getBookId(),
                    resourceDTO.getPcrId(), resourceDTO.getId(), UserNoteDTO.USERNOTE_TARGETTYPE_VIDEO);

            playerView.showOrHideNoteReadBtn(count > 0);
        }
    }

    /**
     * Remembers whether playback was running (buffering counts), pauses and locks the view.
     * Dismissing unlocks and resumes only if it had been playing.
     */
    private void openNoteList() {
        final boolean playing = isPlaying();

        if (playing) {
            mediaPlayer.pause();
        }
        playerView.lock();

        showNoteList(currentItem.getResourceDTO(), new NoteListFragment.Delegate() {
            @Override
            public void onDismiss(boolean exist) {
                noteDialogShowing = false;

                playerView.unlock();
                playerView.showOrHideNoteReadBtn(exist);

                // 若之前正在播放，则这里恢复播放
                if (playing) {
                    mediaPlayer.play();
                }
            }

            // A note on the current video seeks there. For another video its second is stored as
            // that resource's progress before selecting it, so startPlayback seeks there; an id
            // not in the list selects index 0.
            @Override
            public void onPlay(Long resId, int second) {
                ResourceDTO resourceDTO = currentItem.getResourceDTO();
                if (resourceDTO != null) {
                    if (resourceDTO.getId().equals(resId) && playerViewDelegate != null) {
                        Logger.d(TAG, "openReadVideoNotes seek " + UiUtils.length2Time(second));
                        playerViewDelegate.onSeekTo(1000 * second);
                    } else {
                        ProgressManager.getInstance().storeProgress(ProgressManager.makeResourceProgressKey(resId), second);
                        selectItem(findItemIndex(resId));
                    }
                }
            }

            private int findItemIndex(Long resId) {
                for (int i = 0; i < playList.size(); i++) {
                    PlayItem item = playList.get(i);
                    ResourceDTO resourceDTO = item.getResourceDTO();
                    if (resourceDTO != null && resourceDTO.getId().equals(resId)) {
                        return i;

                    }
                }
                return 0;
            }


        });

    }

    /**
     * Hides the controls, pauses and captures the current frame from the TextureView. The bitmap
     * is written to a path and recycled right after, and the editor opens with the position taken
     * before capture.
     */
    private void captureNote() {

        playerView.showOrHideControlBar(View.GONE);

        final boolean playing = isPlaying();
        if (playing) {
            mediaPlayer.pause();
        }
        Bitmap currentBitmap = textureView.getBitmap();
        if (currentBitmap != null) {
            final long currentPosition = mediaPlayer.getPosition();

            long startTime = System.currentTimeMillis();
            String imagePath = BitmapShareHelper.makeBitmapUri(currentBitmap, UserManager.getInstance().getUserId());
            currentBitmap.recycle();
            if (!TextUtils.isEmpty(imagePath)) {
                playerView.lock();

                Logger.d(TAG, String.format(Locale.CHINA, "makeBitmapUri cost %d", (System.currentTimeMillis() - startTime)));

                showNoteEditor(currentItem.getResourceDTO(), imagePath, currentPosition, new NoteEditorView.Delegate() {

                    @Override
                    public void onDismiss(boolean existVideoNote) {
                        noteDialogShowing = false;

                        playerView.unlock();
                        playerView.showOrHideNoteReadBtn(existVideoNote);
                        // 若之前正在播放，则这里恢复播放
                        if (playing) {
                            mediaPlayer.play();
                        }
                    }

                });
            }
        }
    }


    /**
     * Buffering counts as playing, so note dialogs and the headset listener treat a stalled stream
     * like a running one.
     */
    private boolean isPlaying() {
        return mediaPlayer != null && (mediaPlayer.isPlaying() || MediaPlayerEngine.PlayerState.BUFFERING == mediaPlayer.getState());
    }

    /**
     * Only a local file triggers the toast and a fresh download; a streamed item is left as it is.
     */
    private void retryLocalDownload(PlayItem newItem) {
        if (newItem.isExistFile()) {
            Toast.makeText(VideoPlayerActivity.this, R.string.tip_local_file_error, Toast.LENGTH_LONG).show();

            newItem.restartDownload();
        }
    }

    /**
     * The flag is acted on in the next onResume rather than here.
     */
    public void onEvent(PlayerSwitchEvent event) {
        reloadOnResume = true;
    }

    /**
     * The confirm button closes the dialog and opens the advanced options, where the player type
     * can be changed.
     */
    private void showSpeedConfirmDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setLeftAndRightText(getString(R.string.cancel),getString(R.string.change_setting));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                FeedbackNavigator.toAdvancedOptions(VideoPlayerActivity.this);
            }
        });
        dialog.render(getString(R.string.tip_speed_confirm));
        dialog.show();
    }
}
