/*
 * Plays a live and drives its player UI from the state the server returns. initData sends
 * loadLiveDetail and loadLiveStatus together; every state answer, or the fallback built on
 * failure, goes through renderStatus, which is also reached again when the countdown ends or the
 * stream completes. playStream creates or reuses one MediaPlayerEngine, and streamPlaying is set
 * only in onPrepared and cleared on error, release and completion; isLiveNow and isCanRotation
 * read it. The counted flag pairs countIn with one countOut from onBackPressed or onDestroyView.
 * The surface can arrive before or after the player, so both playStream and
 * onSurfaceTextureAvailable attach it.
 */
package com.valrevio.zzm.live.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.model.LessonParam;
import com.valrevio.kdtk.settings.CacheManager;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.video.view.VideoPlayControlTopView;
import com.valrevio.kdtk.view.VideoPlayView;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerError;
import com.valrevio.media.MediaPlayerFactory;
import com.valrevio.media.PlayerConfig;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.live.LiveUtils;
import com.valrevio.zzm.live.view.LiveInputView;
import com.valrevio.zzm.live.view.LiveStatusView;
import com.valrevio.zzm.live.view.LiveSwitchQualityView;
import com.valrevio.zzm.live.view.LiveWaitView;
import com.yt.ytdeep.client.dto.LiveDTO;
import com.yt.ytdeep.client.dto.LiveStatusDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.util.List;
import java.util.Locale;

/**
 * The player of a live's page while the live is not a replay. It asks the server for the live's
 * state (LiveService.liveStatus) and detail (liveDetail, handed to the page) and shows, by state:
 * <ul>
 * <li>announced: the countdown to the start (LiveWaitView) over the lesson's cover, with the
 * button to subscribe to the live; when the countdown ends the state is asked again;</li>
 * <li>on air: the live stream, played from the live resource's address (its content; its downUrl,
 * when given, is the high quality), with the number watching, the posts flying over it (danmaku)
 * and the quality chooser. Without an address, or when the stream can't be played, the player says
 * it waits for the live;</li>
 * <li>any other state: that the live has ended.</li>
 * </ul>
 * The page hears through its PlayerDelegate when the state is known (stopLoading), the live's
 * detail (getLiveDTO) or that it could not be had (showErrorView), and the close button.
 * Arguments: the page's extras ("liveId", "lessonParam", "resourceDTO").
 */
public class LivePlayerFragment extends BaseFragment implements View.OnClickListener,
        MediaPlayerEngine.MediaPlayerListener, TextureView.SurfaceTextureListener {

    /**
     * Tag for the Logger line in onError.
     */
    private static final String TAG = "LivePlayerFragment";

    /** How long the controls stay up after a touch, ms. */
    private static final long CONTROLS_TIMEOUT_MS = 5000;
    /** How long a post takes to fly across, ms. */
    private static final long DANMAKU_DURATION_MS = 8000;
    /** Lines the posts fly on. */
    private static final int DANMAKU_LINES = 4;
    /** Where the "danmaku shown" choice is kept (CacheManager). */
    static final String DANMAKU_SHOWN_KEY = "KEY_LIVE_DANMAKU_SHOWN";

    /** The qualities, in the order of the chooser. */
    static final int QUALITY_STANDARD = 0;
    /**
     * QUALITY_HIGH makes streamAddress prefer downUrl; the same ints pick the chooser colors and
     * the input bar's icon.
     */
    static final int QUALITY_HIGH = 1;

    /**
     * What the live's page hears from the player.
     */
    public interface PlayerDelegate {
        /** The live's state is known (or could not be had): the page's loading mask goes. */
        void stopLoading();

        /** The close button was tapped. */
        void onCloseClick();

        /** The page's input bar. */
        LiveInputView getInputView();

        /** The live's detail arrived. */
        void getLiveDTO(LiveDTO liveDTO);

        /** The live's detail could not be had. */
        void showErrorView();

        /** The page's cache, for the player's settings. */
        CacheManager getCacheStore();
    }

    /**
     * Set by the page and may be null; each use checks it.
     */
    private PlayerDelegate delegate;

    /**
     * The fragment's root view, whose height renderOrientation sets.
     */
    private View playerRoot;
    private VideoPlayView playView;
    private LiveWaitView waitView;
    private VideoPlayControlTopView topView;
    private LiveStatusView statusView;
    private TextView liveNumsText;
    private LiveSwitchQualityView switchQualityView;
    private LinearLayout qualityChooser;
    private TextView standardQualityText;
    private TextView highQualityText;
    private FrameLayout danmakuLayer;
    private ImageButton fullScreenButton;

    /**
     * Created in playStream and null again after releasePlayer.
     */
    private MediaPlayerEngine player;
    /**
     * One config shared by each player this fragment creates.
     */
    private final PlayerConfig playerConfig = new PlayerConfig();
    /**
     * Main-looper handler for the controls timeout; cleared in onDestroyView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long liveId;
    private LessonParam lessonParam;
    private ResourceDTO liveResource;

    /** The live's state from the server; null until known. */
    private Integer liveStatus;
    /** The stream plays (prepared, no error since). */
    private boolean streamPlaying;
    /** This viewer was counted in (plusLiveNums) and must be counted out. */
    private boolean counted;
    /**
     * Shown unless the cache holds "0"; read in initData and flipped by onDanmakuClick.
     */
    private boolean danmakuShown = true;
    /**
     * Mirrors the last showButtons call; a tap on the root view flips it.
     */
    private boolean buttonShowing = true;
    private int quality = QUALITY_STANDARD;
    /**
     * The line the next flying post uses, cycling 0 to DANMAKU_LINES - 1.
     */
    private int nextDanmakuLine;
    /**
     * Built on the first share and reused after that.
     */
    private ShareDialog shareDialog;

    /**
     * One Runnable instance, so removeCallbacks(hideControls) can cancel the pending hide.
     */
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            showButtons(false);
        }
    };

    public void setDelegate(PlayerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_player;
    }

    @Override
    protected void initViews() {
        playerRoot = rootView;
        playView = (VideoPlayView) rootView.findViewById(R.id.view_video_play);
        waitView = (LiveWaitView) rootView.findViewById(R.id.view_live_wait);
        topView = (VideoPlayControlTopView) rootView.findViewById(R.id.view_control_top);
        statusView = (LiveStatusView) rootView.findViewById(R.id.view_live_status);
        liveNumsText = (TextView) rootView.findViewById(R.id.tv_live_nums);
        switchQualityView = (LiveSwitchQualityView) rootView.findViewById(R.id.view_switch_quality);
        qualityChooser = (LinearLayout) rootView.findViewById(R.id.ll_quality_choose);
        standardQualityText = (TextView) rootView.findViewById(R.id.tv_quality_standard);
        highQualityText = (TextView) rootView.findViewById(R.id.tv_quality_high);
        danmakuLayer = (FrameLayout) rootView.findViewById(R.id.fl_danmaku);
        fullScreenButton = (ImageButton) rootView.findViewById(R.id.ib_fullscreen);

        // Everything state-dependent starts hidden; renderStatus reveals what the state needs.
        topView.adjustForLive();
        playView.showOrHideErrorView(false);
        playView.showOrHideLoadingView(false);
        playView.setLockEnable(false);
        switchQualityView.setVisibility(View.GONE);
        qualityChooser.setVisibility(View.GONE);
        waitView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        // Sets the height for the current orientation and shows the controls with their timeout
        // started.
        renderOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void bindActions() {
        topView.setOnClickListener(this);
        playView.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        standardQualityText.setOnClickListener(this);
        highQualityText.setOnClickListener(this);
        // Lets a surface that becomes available after playStream reach the player.
        playView.getTextureView().setSurfaceTextureListener(this);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap closes an open chooser; only later taps toggle the controls.
                if (qualityChooser.getVisibility() == View.VISIBLE) {
                    showOrHideQualityChooseFragment(false);
                } else {
                    showButtons(!buttonShowing);
                }
            }
        });
        waitView.setDelegate(new LiveWaitView.CutDownListener() {
            @Override
            public void liveCutDown() {
            }

            @Override
            public void liveStart() {
                // The start time is reached: the live's state is asked again.
                if (LiveUtils.isLiveAnnounce(liveStatus)) {
                    // Asked again only while still announced, so a state that has already moved on
                    // is not reloaded.
                    loadLiveStatus();
                }
            }
        });
        waitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the countdown view subscribes to the live.
                subscribe();
            }
        });
    }

    /**
     * Reads the arguments and asks the server for the live's state and detail; called again by the
     * page to reload.
     */
    @Override
    public void initData() {
        // Without arguments, the fields keep their current values.
        if (getArguments() != null) {
            liveId = getArguments().getLong("liveId", 0L);
            lessonParam = (LessonParam) getArguments().getSerializable("lessonParam");
            liveResource = (ResourceDTO) getArguments().getSerializable("resourceDTO");
        }
        if (delegate != null && delegate.getCacheStore() != null) {
            // Only a cached "0" turns the posts off; a missing value or "1" leaves them shown.
            danmakuShown = !"0".equals(delegate.getCacheStore().getCache(DANMAKU_SHOWN_KEY));
        }
        danmakuLayer.setVisibility(danmakuShown ? View.VISIBLE : View.GONE);
        if (delegate != null && delegate.getInputView() != null) {
            delegate.getInputView().renderDanmaku(danmakuShown);
        }
        // The two requests are independent, and either answer may arrive first.
        loadLiveDetail();
        loadLiveStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a stream that reached onPrepared resumes; onPause leaves streamPlaying as it was.
        if (player != null && streamPlaying) {
            player.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            // A live can't be paused: it plays on from where the stream is when the page returns.
            player.stop();
            // Preparing again with playWhenReady false leaves the player ready but paused, so
            // onResume's play starts from the stream as it is then.
            player.prepare();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        waitView.cancel();
        switchQualityView.dismiss();
        // Both releasePlayer and countOut are guarded, so after onBackPressed these calls do
        // nothing more.
        releasePlayer();
        countOut();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        renderOrientation(newConfig.orientation);
    }

    // ---- the live's state ----

    private void loadLiveDetail() {
        ServiceLocator.getInstance().getLiveService().liveDetail(liveId, false, new INetDataHandler<LiveDTO>() {
            @Override
            public void bizSuccess(LiveDTO liveDTO) {
                // A null detail is treated like a failure and shows the page's error view.
                if (isAdded() && delegate != null && liveDTO != null) {
                    delegate.getLiveDTO(liveDTO);
                } else if (isAdded() && delegate != null) {
                    delegate.showErrorView();
                }
            }

            @Override
            public boolean bizFail(RPCResult<LiveDTO> result, NetResponse<LiveDTO> response) {
                if (isAdded() && delegate != null) {
                    delegate.showErrorView();
                }
                return true;
            }
        });
    }

    private void loadLiveStatus() {
        ServiceLocator.getInstance().getLiveService().liveStatus(liveId, new INetDataHandler<LiveStatusDTO>() {
            @Override
            public void bizSuccess(LiveStatusDTO statusDTO) {
                if (!isAdded()) {
                    return;
                }
                // The state is drawn before stopLoading removes the page's mask.
                renderStatus(statusDTO);
                if (delegate != null) {
                    delegate.stopLoading();
                }
            }

            @Override
            public boolean bizFail(RPCResult<LiveStatusDTO> result, NetResponse<LiveStatusDTO> response) {
                if (!isAdded()) {
                    return true;
                }
                // Without the server's word, the state the lesson data gives is shown.
                LiveStatusDTO fromLesson = new LiveStatusDTO();
                fromLesson.setLiveId(liveId);
                fromLesson.setStatus(liveResource == null ? null : liveResource.getStatus());
                renderStatus(fromLesson);
                if (delegate != null) {
                    delegate.stopLoading();
                }
                return true;
            }
        });
    }

    private void renderStatus(LiveStatusDTO statusDTO) {
        // Stored first, since the branches and the page's queries read liveStatus.
        liveStatus = statusDTO == null ? null : statusDTO.getStatus();
        if (LiveUtils.isLiveAnnounce(liveStatus)) {
            // Announced: any stream is released, and the countdown runs to the request time over
            // the lesson's thumb.
            releasePlayer();
            statusView.setVisibility(View.GONE);
            liveNumsText.setVisibility(View.GONE);
            playView.showOrHideLogoView(false);
            waitView.renderPlayCutDown(statusDTO.getRequestTime(), lessonParam == null ? null : lessonParam.getThumb());
            // The subscription is asked each time the announced state is drawn.
            loadSubscription();
        } else if (LiveUtils.isLiveNow(liveStatus)) {
            waitView.cancel();
            waitView.setVisibility(View.GONE);
            statusView.renderLiveStatus(liveStatus);
            liveNumsText.setVisibility(View.VISIBLE);
            liveNumsText.setText(getString(R.string.live_nums, LiveStatusDTO.expandLiveNums(statusDTO.getLiveNums())));
            // countIn sends plusLiveNums once per counted period, so a repeat on-air render after
            // onCompletion does not count twice; playStream restarts the stream.
            countIn();
            playStream();
        } else {
            waitView.cancel();
            waitView.setVisibility(View.GONE);
            // Ended: the player is released, but counted is left as it is; the count-out still
            // comes from onBackPressed or onDestroyView.
            releasePlayer();
            statusView.renderLiveStatus(liveStatus);
            liveNumsText.setVisibility(View.GONE);
            playView.showOrHideLoadingView(false);
            playView.getVideoWithLogoView().renderLiveEnd();
            topView.renderLiveEnd();
        }
        // Refreshes which qualities show and which is highlighted, for every state.
        renderQualityChoices();
    }

    // ---- subscribing ----

    private void loadSubscription() {
        // Visitors are not asked, so the wait view keeps its unsubscribed look.
        if (UserManager.getInstance().isVisitor()) {
            return;
        }
        ServiceLocator.getInstance().getLiveService().isSub(liveId, LiveUtils.SUBSCRIBE_TARGET_LIVE,
                new INetDataHandler<BaseType>() {
                    @Override
                    public void bizSuccess(BaseType result) {
                        // Only a result string of exactly "true" marks the live as subscribed.
                        if (isAdded() && result != null && "true".equals(result.getResult())) {
                            waitView.renderSubLiveSuccess();
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                        return true;
                    }
                });
    }

    private void subscribe() {
        // Once subscribed, taps send nothing.
        if (waitView.isSubLiveSuccess()) {
            return;
        }
        if (UserManager.getInstance().isVisitor()) {
            FeedbackNavigator.showLoginDialog(getActivity(), false);
            return;
        }
        // The user's phone number goes with the subscription.
        String mobile = UserManager.getInstance().getPhone();
        ServiceLocator.getInstance().getLiveService().subLive(liveId, mobile, null, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                if (isAdded()) {
                    waitView.renderSubLiveSuccess();
                    CustomToast.showToast(R.string.live_subscription_success);
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (isAdded()) {
                    CustomToast.showToast(response.getMsg());
                }
                return true;
            }
        });
    }

    // ---- watching count ----

    private void countIn() {
        if (counted) {
            return;
        }
        // Set before the request, not on success, so a failed plusLiveNums still leads to a
        // minusLiveNums later.
        counted = true;
        ServiceLocator.getInstance().getLiveService().plusLiveNums(liveId, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                return true;
            }
        });
    }

    private void countOut() {
        if (!counted) {
            return;
        }
        // Cleared before the request, so a second countOut call sends nothing.
        counted = false;
        ServiceLocator.getInstance().getLiveService().minusLiveNums(liveId, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                return true;
            }
        });
    }

    // ---- the stream ----

    private String streamAddress() {
        // No resource gives no address, and playStream then shows the waiting message.
        if (liveResource == null) {
            return null;
        }
        // High with a downUrl plays downUrl; high without one falls back to content, as does
        // standard.
        if (quality == QUALITY_HIGH && !TextUtils.isEmpty(liveResource.getDownUrl())) {
            return liveResource.getDownUrl();
        }
        return liveResource.getContent();
    }

    private void playStream() {
        String address = streamAddress();
        // Stays false until onPrepared for this address.
        streamPlaying = false;
        if (TextUtils.isEmpty(address)) {
            // No address to play: the live is said to be waited for.
            playView.getVideoWithLogoView().renderWaitForLive(liveStatus);
            return;
        }
        // One player is kept across quality switches and re-renders; reset clears its previous
        // source.
        if (player == null) {
            player = MediaPlayerFactory.createMediaPlayer(getActivity(), playerConfig);
            player.setMediaPlayerListener(this);
        }
        player.reset();
        playView.getVideoWithLogoView().renderLogoStartForLive();
        // If the address is refused, the waiting message shows and the player is kept for a later
        // try.
        if (!player.setDataUri(address, 1)) {
            playView.getVideoWithLogoView().renderWaitForLive(liveStatus);
            return;
        }
        TextureView textureView = playView.getTextureView();
        // With no surface yet, onSurfaceTextureAvailable attaches it once the texture exists.
        if (textureView.getSurfaceTexture() != null) {
            player.setSurfaceTexture(textureView.getSurfaceTexture());
        }
        // Setting playWhenReady before prepare makes playback start as soon as the stream is
        // ready.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    private void releasePlayer() {
        streamPlaying = false;
        if (player != null) {
            // The listener is removed before release, so the released player sends no more
            // callbacks here.
            player.setMediaPlayerListener(null);
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayerEngine mp) {
        // The only place streamPlaying becomes true.
        streamPlaying = true;
        playView.getVideoWithLogoView().renderLogoEnd();
        playView.showOrHideLogoView(false);
        // Ends the overlay that switchQuality started, now that the new stream shows.
        if (switchQualityView.isSwitchQuality()) {
            switchQualityView.switchEnd();
        }
    }

    @Override
    public void onAudioSessionId(MediaPlayerEngine mp, int audioSessionId) {
    }

    @Override
    public void onCompletion(MediaPlayerEngine mp) {
        // The stream stopped: the live may have ended, its state is asked again.
        streamPlaying = false;
        // Completion of a live stream means it stopped, so the state is fetched and drawn again.
        loadLiveStatus();
    }

    @Override
    public void onBufferUpdate(MediaPlayerEngine mp, int percentage) {
    }

    @Override
    public void onError(MediaPlayerEngine mp, MediaPlayerError error) {
        Logger.w(TAG, "live " + liveId + " can't be played: " + error);
        // The player is kept, not released; only the waiting message and a dismissed switch
        // overlay show the error.
        streamPlaying = false;
        switchQualityView.dismiss();
        playView.getVideoWithLogoView().renderWaitForLive(liveStatus);
    }

    @Override
    public void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady, MediaPlayerEngine.PlayerState state) {
        // The loading view follows buffering; other states leave it as it is.
        if (state == MediaPlayerEngine.PlayerState.BUFFERING) {
            playView.showOrHideLoadingView(true);
        } else if (state == MediaPlayerEngine.PlayerState.READY) {
            playView.showOrHideLoadingView(false);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // With no player yet, playStream takes the surface from the TextureView later.
        if (player != null) {
            player.setSurfaceTexture(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            player.clearSurface();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // ---- what the page asks ----

    /**
     * The live's state is "on air", whatever the stream does.
     */
    public boolean isLiveNowOnlyStatus() {
        return LiveUtils.isLiveNow(liveStatus);
    }

    /**
     * On air and its stream plays.
     */
    public boolean isLiveNow() {
        // On air but after onError, for example, this is false while isLiveNowOnlyStatus stays
        // true.
        return isLiveNowOnlyStatus() && streamPlaying;
    }

    /**
     * The page may follow the device into landscape: only while the stream plays.
     */
    public boolean isCanRotation() {
        return isLiveNow();
    }

    /**
     * Whether the player's controls show.
     */
    public boolean isButtonShowing() {
        return buttonShowing;
    }

    public void setBattery(float level, int scale) {
        if (topView != null) {
            // A non-positive scale is replaced by 100.
            topView.setBattery(level, scale <= 0 ? 100 : scale);
        }
    }

    /**
     * The keyboard opened: in landscape the controls make room for the input.
     */
    public void keyboardOpenInLandscape() {
        if (getActivity() != null && UiUtils.isLandscape(getActivity())) {
            showButtons(false);
        }
    }

    /**
     * Turns the flying posts on or off (kept for the next visit); true when they now show.
     */
    public boolean onDanmakuClick() {
        danmakuShown = !danmakuShown;
        danmakuLayer.setVisibility(danmakuShown ? View.VISIBLE : View.GONE);
        if (!danmakuShown) {
            // Turning the posts off also clears the ones already flying.
            danmakuLayer.removeAllViews();
        }
        if (delegate != null && delegate.getCacheStore() != null) {
            // "1" and "0" match what initData reads back.
            delegate.getCacheStore().putCache(DANMAKU_SHOWN_KEY, danmakuShown ? "1" : "0");
        }
        return danmakuShown;
    }

    /**
     * New posts of the discussion fly over the stream (when the posts are on).
     */
    public void addDanmakus(List<StatusesDTO> statuses) {
        if (!danmakuShown || statuses == null || rootView == null) {
            return;
        }
        for (StatusesDTO status : statuses) {
            // Posts without text are skipped.
            if (status != null && !TextUtils.isEmpty(status.getTxtcontent())) {
                flyDanmaku(status.getTxtcontent());
            }
        }
    }

    /**
     * Shows or hides the quality chooser (only while on air, with the qualities the live has).
     */
    public void showOrHideQualityChooseFragment(boolean show) {
        // Showing is refused when not on air; hiding is always done.
        if (show && !isLiveNowOnlyStatus()) {
            return;
        }
        renderQualityChoices();
        qualityChooser.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // While the chooser is open, the controls' auto-hide is cancelled.
            handler.removeCallbacks(hideControls);
        }
    }

    /**
     * The page is being left: the stream stops and this viewer is counted out.
     */
    public void onBackPressed() {
        // onDestroyView repeats both calls, and the guards in each make the repeat do nothing.
        releasePlayer();
        countOut();
    }

    // ---- drawing ----

    private void renderQualityChoices() {
        // The high option shows only when the resource has a downUrl.
        boolean hasHigh = liveResource != null && !TextUtils.isEmpty(liveResource.getDownUrl());
        highQualityText.setVisibility(hasHigh ? View.VISIBLE : View.GONE);
        int selected = UiUtils.getColor(R.color.color_3ceefe);
        standardQualityText.setTextColor(quality == QUALITY_STANDARD ? selected : Color.WHITE);
        highQualityText.setTextColor(quality == QUALITY_HIGH ? selected : Color.WHITE);
    }

    private void switchQuality(int newQuality) {
        // The chooser closes even when the same quality is picked again.
        showOrHideQualityChooseFragment(false);
        if (newQuality == quality) {
            return;
        }
        quality = newQuality;
        String name = getString(newQuality == QUALITY_HIGH ? R.string.live_quality_high : R.string.live_quality_standard);
        // The current frame is shown frozen with the quality's name until onPrepared ends the
        // switch or onError dismisses it.
        switchQualityView.switchStart(playView.getTextureView().getBitmap(), name);
        if (delegate != null && delegate.getInputView() != null) {
            delegate.getInputView().switchQuality(newQuality == QUALITY_HIGH
                    ? R.drawable.ic_live_quality_high : R.drawable.ic_live_quality_standard);
        }
        renderQualityChoices();
        // Restarts the stream from the address for the new quality.
        playStream();
    }

    private void showButtons(boolean show) {
        buttonShowing = show;
        // Landscape shows the top bar and the page's input bar; portrait shows only the fullscreen
        // button.
        boolean landscape = getActivity() != null && UiUtils.isLandscape(getActivity());
        UiUtils.showOrHideView(topView, show && landscape);
        UiUtils.showOrHideView(fullScreenButton, show && !landscape);
        if (landscape && delegate != null && delegate.getInputView() != null) {
            delegate.getInputView().setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // Each call restarts the timeout, so controls hide CONTROLS_TIMEOUT_MS after the last tap.
        handler.removeCallbacks(hideControls);
        if (show) {
            handler.postDelayed(hideControls, CONTROLS_TIMEOUT_MS);
        }
    }

    private void renderOrientation(int orientation) {
        // Null before initViews has run.
        if (playerRoot == null) {
            return;
        }
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams lp = playerRoot.getLayoutParams();
        // Landscape fills the parent; portrait uses UiUtils' fixed video height.
        int height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : UiUtils.getVideoFragHeight();
        if (lp == null) {
            playerRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            lp.height = height;
            playerRoot.setLayoutParams(lp);
        }
        if (landscape) {
            topView.renderLandscape(R.drawable.selector_video_back,
                    liveResource == null ? null : liveResource.getTitle());
        } else {
            topView.renderPortrait();
        }
        showButtons(true);
    }

    private void flyDanmaku(String text) {
        final TextView item = new TextView(getActivity());
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setSingleLine(true);
        item.setShadowLayer(2, 1, 1, Color.BLACK);
        int lineHeight = UiUtils.d2p(24);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        lp.topMargin = UiUtils.d2p(8) + nextDanmakuLine * lineHeight;
        nextDanmakuLine = (nextDanmakuLine + 1) % DANMAKU_LINES;
        danmakuLayer.addView(item, lp);
        // Before layout the width is 0, so the screen width is used.
        int width = danmakuLayer.getWidth() > 0 ? danmakuLayer.getWidth() : UiUtils.getScreenWidth();
        // Measured so the end position can put the whole text past the left edge.
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Starts just past the right edge and ends when the text is fully off the left.
        ObjectAnimator animator = ObjectAnimator.ofFloat(item, "translationX", width, -item.getMeasuredWidth());
        animator.setDuration(DANMAKU_DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each post removes itself when its flight ends.
                danmakuLayer.removeView(item);
            }
        });
        animator.start();
    }

    // ---- taps ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (id == R.id.back_button) {
            // In landscape, back returns to portrait first; only in portrait does it close the
            // page.
            if (UiUtils.isLandscape(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (delegate != null) {
                delegate.onCloseClick();
            }
        } else if (id == R.id.ib_fullscreen) {
            // Fullscreen is allowed only while the stream plays.
            if (isCanRotation()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (id == R.id.tv_quality_standard) {
            switchQuality(QUALITY_STANDARD);
        } else if (id == R.id.tv_quality_high) {
            switchQuality(QUALITY_HIGH);
        } else if (id == R.id.ib_share) {
            shareLive();
        }
        // Any handled tap shows the controls again and restarts their timeout.
        showButtons(true);
    }

    private void shareLive() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (shareDialog == null) {
            // The share content is built when a channel is chosen, so it reads liveResource and
            // lessonParam as they are then.
            shareDialog = new ShareDialog(activity) {
                @Override
                public ShareMedia getSocialShareMedia(int which) {
                    ShareMedia media = new ShareMedia(activity, null, ShareMedia.TYPE_WEBPAGE, true);
                    // For liveId 42 the query is "?liveId=42&_appbiz=live&srcchannel=share" after
                    // the host and "/live.htm".
                    String targetUrl = shareHost() + "/live.htm"
                            + String.format(Locale.CHINA, "?liveId=%d&_appbiz=live&srcchannel=share", liveId);
                    // Uses the resource title, then the lesson's name, or otherwise null.
                    String title = liveResource != null && !TextUtils.isEmpty(liveResource.getTitle())
                            ? liveResource.getTitle() : lessonParam == null ? null : lessonParam.getName();
                    media.setTitle(title);
                    media.setContent(activity.getString(R.string.live_share_default_desc));
                    media.setPicture(lessonParam == null ? null : lessonParam.getThumb());
                    media.setTargetUrl(targetUrl);
                    return media;
                }
            };
        }
        shareDialog.setTitle(getString(R.string.share_to));
        shareDialog.show();
    }

    /**
     * The web host shared links point at: the app's own server.
     */
    private static String shareHost() {
        AppConfig config = BeanManager.getBean(AppConfig.class);
        String host = config == null ? null : config.getHost();
        // A trailing slash is cut so joining with "/live.htm" gives no double slash.
        if (host != null && host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        // With no config or host, the link starts at "/live.htm".
        return host == null ? "" : host;
    }
}
