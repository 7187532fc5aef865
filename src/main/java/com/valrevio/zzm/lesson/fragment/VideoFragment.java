/*
 * Runs one MediaPlayerEngine per view: initData makes it and opens the first resource, openVideo
 * resolves an address through ResourceUriFetcher, and startPlay hands that address to the player.
 * The player's callbacks (onPrepared, onStateChanged, onCompletion, onError) drive the loading and
 * error views, the play icon and a one-second progress loop on the main-thread handler. openVideo
 * may be called before the view exists; it then only stores the resource, which initData plays.
 * The fields resource, ended, userPaused, playingBeforePause and speedIndex decide what
 * play/pause, resume and the speed button do, and onDestroyView removes pending callbacks and
 * releases the player.
 */
package com.valrevio.zzm.lesson.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.video.view.VideoPlayControlBottomView;
import com.valrevio.kdtk.video.view.VideoPlayControlTopView;
import com.valrevio.kdtk.view.VideoErrorView;
import com.valrevio.kdtk.view.VideoPlayView;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerError;
import com.valrevio.media.MediaPlayerFactory;
import com.valrevio.media.PlayerConfig;
import com.valrevio.media.ResourceUriFetcher;
import com.valrevio.media.UriResolveCallback;
import com.valrevio.zzm.live.fragment.LivePlayerFragment;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

/**
 * The video window of a lesson's page (and of a live's replay): plays one video resource at a time
 * with the app's player (MediaPlayerFactory), its address looked up from the server first
 * (ResourceUriFetcher), and shows the player's controls over it: play/pause, progress and seeking,
 * speed, next, full screen. In portrait the window is 16:9 at the top of the page; full screen turns
 * the page to landscape. When a video ends, the page is asked for the next one
 * (VideoListener.getNextPlayVideoResource) and that is played; without one the window stays on the
 * ended video. Arguments: "resourceDTO" the video to play first, "lessonId" its lesson.
 * <p>
 * The page hears the close button and play/pause through its VideoListener; a live's page also
 * gives its PlayerDelegate (setLiveVideoDelegate), which hears the video start (stopLoading) and the
 * close button.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayerEngine.MediaPlayerListener, TextureView.SurfaceTextureListener, VideoErrorView.VideoErrorListener {

    private static final String TAG = "VideoFragment";

    static final String ARG_RESOURCE = "resourceDTO";
    static final String ARG_LESSON_ID = "lessonId";

    /** How often the progress is redrawn, ms. */
    private static final long PROGRESS_INTERVAL_MS = 1000;
    /** How long the controls stay up after a touch, ms. */
    private static final long CONTROLS_TIMEOUT_MS = 5000;
    /** The speeds the speed button goes through, in turn. */
    private static final float[] SPEEDS = {1f, 1.25f, 1.5f, 2f};

    /**
     * What the page hears from the video window.
     */
    public interface VideoListener {
        /** The close button (portrait) was tapped. */
        void onCloseClick();

        /** The lesson the video belongs to, or null. */
        LessonDTO getLessonDTO();

        /** Play/pause was tapped; isPause true when the video is now paused. */
        void onPlayClick(boolean isPause);

        /** The video to play after the current one, or null when there is none. */
        ResourceDTO getNextPlayVideoResource();
    }

    private VideoListener delegate;
    private LivePlayerFragment.PlayerDelegate liveDelegate;

    private VideoPlayView playView;
    private VideoPlayControlTopView topView;
    private VideoPlayControlBottomView bottomView;

    private MediaPlayerEngine player;
    /**
     * One config for the fragment's life: hosts that failed in onError are added to it and handed
     * to every later address look-up.
     */
    private final PlayerConfig playerConfig = new PlayerConfig();
    /**
     * Main-thread handler for the progress loop and the controls' hide timer; onDestroyView clears
     * both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ResourceDTO resource;
    /**
     * The address handed to the player; onError logs it and records it as a failing host.
     */
    private String playingUri;
    /** Paused by the user (not by leaving the page). */
    private boolean userPaused;
    /** Was playing when the page went to the background. */
    private boolean playingBeforePause;
    /**
     * True while the seek bar is being dragged, so the progress loop does not move the thumb under
     * the finger.
     */
    private boolean tracking;
    /**
     * Set when a video finished with no next one; the next play tap restarts it from 0.
     */
    private boolean ended;
    /**
     * Index into SPEEDS, kept in the fragment so the chosen speed carries over to each new video
     * and to a rebuilt view.
     */
    private int speedIndex;
    private boolean controlsShown = true;

    /**
     * -1 means no battery reading has come yet; initData applies a stored reading to a newly made
     * top bar.
     */
    private float batteryLevel = -1;
    private int batteryScale = 100;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            renderProgress();
            // Reposts itself every PROGRESS_INTERVAL_MS until removed by openVideo, onCompletion,
            // onError or onDestroyView.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            showControls(false);
        }
    };

    /**
     * Puts the first video and its lesson id under the keys that initData and onFeedBack read.
     */
    public static VideoFragment newInstance(ResourceDTO resourceDTO, long lessonId) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESOURCE, resourceDTO);
        args.putLong(ARG_LESSON_ID, lessonId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDelegate(VideoListener delegate) {
        this.delegate = delegate;
    }

    public void setLiveVideoDelegate(LivePlayerFragment.PlayerDelegate liveDelegate) {
        this.liveDelegate = liveDelegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_video;
    }

    @Override
    protected void initViews() {
        playView = (VideoPlayView) rootView.findViewById(R.id.view_video_play);
        topView = (VideoPlayControlTopView) rootView.findViewById(R.id.view_control_top);
        bottomView = (VideoPlayControlBottomView) rootView.findViewById(R.id.view_control_bottom);
        topView.adjustForLesson();
        playView.adjustForLesson();
        playView.showOrHideLogoView(false);
        playView.showOrHideErrorView(false);
        bottomView.renderSpeed(SPEEDS[speedIndex]);
        // The first layout follows the current orientation, since onConfigurationChanged only
        // reports later changes.
        renderOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void bindActions() {
        topView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        bottomView.setOnSeekBarChangeListener(this);
        playView.setVideoErrorViewDelegate(this);
        playView.getTextureView().setSurfaceTextureListener(this);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls(!controlsShown);
            }
        });
    }

    @Override
    protected void initData() {
        // The player is made only once per view; onDestroyView releases it and clears the field,
        // so a later initData makes a new one.
        if (player == null) {
            player = MediaPlayerFactory.createMediaPlayer(getActivity(), playerConfig);
            player.setMediaPlayerListener(this);
        }
        if (batteryLevel >= 0) {
            topView.setBattery(batteryLevel, batteryScale);
        }
        // A resource stored by an earlier openVideo, before the player existed, wins over the
        // argument.
        ResourceDTO first = resource;
        if (first == null && getArguments() != null) {
            first = (ResourceDTO) getArguments().getSerializable(ARG_RESOURCE);
        }
        openVideo(first);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only what onPause itself paused: a video the user paused stays paused.
        if (player != null && playingBeforePause && !userPaused) {
            player.resume();
        }
        // Cleared every time so a stale flag cannot resume playback on a later resume.
        playingBeforePause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            playingBeforePause = true;
            player.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the progress loop and the pending hide, so neither runs against a released player
        // or a dead view.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            // The listener is detached before release so no callback arrives from a player being
            // torn down.
            player.setMediaPlayerListener(null);
            player.release();
            player = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        renderOrientation(newConfig.orientation);
    }

    // ---- what the page calls ----

    /**
     * Plays the resource in this window, in place of the one playing.
     */
    public void openVideo(ResourceDTO resourceDTO) {
        // The per-video state resets here, before the early return, so a stored video also starts
        // fresh when initData plays it.
        resource = resourceDTO;
        ended = false;
        userPaused = false;
        playingUri = null;
        if (rootView == null || player == null) {
            // Played once the window is made (initData).
            return;
        }
        // Stops the old loop and video before the new address is known, so the old one neither
        // plays nor draws progress meanwhile.
        handler.removeCallbacks(progressTick);
        player.stop();
        bottomView.renderProgress(0, 0);
        bottomView.setPlayIcon(R.drawable.ic_video_pause_small);
        // The landscape next button is enabled only when a page listener exists to supply the next
        // video.
        bottomView.setPlayNextLandEnable(delegate != null);
        playView.showOrHideErrorView(false);
        if (resourceDTO == null) {
            playView.showOrHideLoadingView(false);
            playView.showErrorView(true, NetworkUtil.isNetworkConnected(getActivity()));
            return;
        }
        topView.setName(resourceDTO.getTitle());
        if (UiUtils.isLandscape(getActivity())) {
            topView.renderNameLand();
        }
        playView.showOrHideLoadingView(true);
        // The resource's own address: content, or attachment when content is empty.
        String ownAddress = TextUtils.isEmpty(resourceDTO.getContent()) ? resourceDTO.getAttachment()
                : resourceDTO.getContent();
        // The fetcher gets the ids, the own address and the hosts that failed before, and reports
        // back through the callback below.
        new ResourceUriFetcher(resourceDTO.getId(), resourceDTO.getIdSign(), playerConfig.getPlaybackErrorHosts(),
                ownAddress, ResourceUriFetcher.PURPOSE_PLAY, new UriResolveCallback() {
            @Override
            public void getUri(String uri, Long resId) {
                startPlay(uri);
            }

            @Override
            public boolean isCurrentItem(Long resId) {
                // Tells the fetcher whether a result still belongs to the video now set, matching
                // ids with null equal to null, so a result for a video replaced in the meantime
                // can be told apart.
                return isAdded() && resource != null
                        && (resId == null ? resource.getId() == null : resId.equals(resource.getId()));
            }
        });
        if (TextUtils.isEmpty(ownAddress) && resourceDTO.getId() == null) {
            // Nothing to look up and nothing of its own: it can't be played.
            playView.showOrHideLoadingView(false);
            playView.showErrorView(true, NetworkUtil.isNetworkConnected(getActivity()));
        }
    }

    /**
     * The battery as the page's receiver hears it; shown in the landscape top bar.
     */
    public void setBattery(float level, int scale) {
        batteryLevel = level;
        // A scale of 0 or less becomes 100; both values are kept so initData can show them on a
        // top bar made later.
        batteryScale = scale <= 0 ? 100 : scale;
        if (topView != null) {
            topView.setBattery(batteryLevel, batteryScale);
        }
    }

    public ResourceDTO getResource() {
        return resource;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    // ---- playing ----

    private void startPlay(String uri) {
        if (player == null || rootView == null) {
            return;
        }
        playingUri = uri;
        player.reset();
        boolean stream = resource != null && ResourceDTO.RESOURCE_MEDIA_TYPE_M3U8.equals(resource.getMediaType());
        // Stream kind 1 is passed for M3U8 resources and 2 for all others; on a false return the
        // loading view gives way to the error view.
        if (!player.setDataUri(uri, stream ? 1 : 2)) {
            playView.showOrHideLoadingView(false);
            playView.showErrorView(true, NetworkUtil.isNetworkConnected(getActivity()));
            return;
        }
        TextureView textureView = playView.getTextureView();
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches it once it is.
        if (textureView.getSurfaceTexture() != null) {
            player.setSurfaceTexture(textureView.getSurfaceTexture());
        }
        player.setSpeed(SPEEDS[speedIndex]);
        player.setPlayWhenReady(true);
        // Playback starts by itself once prepared, because playWhenReady is set; onPrepared then
        // starts the progress loop.
        player.prepare();
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        // Three cases: an ended video restarts from 0, a playing one pauses and counts as a user
        // pause, anything else resumes; userPaused then drives the icon and the page's
        // onPlayClick.
        if (ended) {
            // Plays the ended video again from its start.
            ended = false;
            player.seekTo(0);
            player.play();
            userPaused = false;
        } else if (player.isPlaying()) {
            player.pause();
            userPaused = true;
        } else {
            player.resume();
            userPaused = false;
        }
        renderPlayIcon(!userPaused);
        if (delegate != null) {
            delegate.onPlayClick(userPaused);
        }
    }

    private void playNext() {
        ResourceDTO next = delegate != null ? delegate.getNextPlayVideoResource() : null;
        if (next != null) {
            openVideo(next);
        } else {
            CustomToast.showToast(R.string.no_next_video);
        }
    }

    private void renderPlayIcon(boolean playing) {
        if (bottomView != null) {
            bottomView.setPlayIcon(playing ? R.drawable.ic_video_pause_small : R.drawable.ic_video_play_small);
        }
    }

    private void renderProgress() {
        if (player == null || bottomView == null || tracking) {
            return;
        }
        // Positions are divided by 1000 for the bar, as seconds: 65,400 at a duration of 300,000
        // draws 65 of 300.
        bottomView.renderProgress(player.getPosition() / 1000, player.getDuration() / 1000);
    }

    private void showControls(boolean show) {
        controlsShown = show;
        UiUtils.showOrHideView(bottomView, show);
        // The top bar shows only in landscape (in portrait its close button stays).
        UiUtils.showOrHideView(topView, show || UiUtils.isPortrait(getActivity()));
        // Any earlier timer is dropped first, so controls shown again stay up the full
        // CONTROLS_TIMEOUT_MS from the latest call.
        handler.removeCallbacks(hideControls);
        if (show) {
            handler.postDelayed(hideControls, CONTROLS_TIMEOUT_MS);
        }
    }

    private void renderOrientation(int orientation) {
        if (rootView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape fills the screen; portrait uses the fixed video height from UiUtils.
        int height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : UiUtils.getVideoFragHeight();
        // A root without layout params gets new ones with full width.
        if (lp == null) {
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            lp.height = height;
            rootView.setLayoutParams(lp);
        }
        if (landscape) {
            topView.renderLandscape();
            bottomView.renderLandscape();
        } else {
            topView.renderPortrait(R.drawable.ic_close_22);
            bottomView.renderPortrait();
        }
        // Each orientation change brings the controls up, which also restarts the hide timer.
        showControls(true);
    }

    private void onBackClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // In landscape, back returns to portrait instead of closing; in portrait a live page's
        // delegate takes precedence over the page listener.
        if (UiUtils.isLandscape(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (liveDelegate != null) {
            liveDelegate.onCloseClick();
        } else if (delegate != null) {
            delegate.onCloseClick();
        }
    }

    // ---- taps ----

    @Override
    public void onClick(View v) {
        // Every tap on the controls keeps them up for another full timeout.
        showControls(true);
        int id = v.getId();
        if (id == R.id.ib_play) {
            togglePlay();
        } else if (id == R.id.ib_fullscreen) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(UiUtils.isPortrait(activity)
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (id == R.id.back_button || id == R.id.ib_play_back) {
            onBackClick();
        } else if (id == R.id.ib_play_next_land) {
            playNext();
        } else if (id == R.id.rl_play_speed) {
            // Cycles 1, 1.25, 1.5, 2 and back: from index 3, (3 + 1) % 4 gives 0, that is 1x.
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            bottomView.renderSpeed(SPEEDS[speedIndex]);
            if (player != null) {
                player.setSpeed(SPEEDS[speedIndex]);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // While dragging, only the label follows the thumb; the seek itself waits for the
            // release.
            bottomView.renderProgressForOnProgressChange(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // The controls stay up for the whole drag; onStopTrackingTouch starts the timer again.
        handler.removeCallbacks(hideControls);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        if (player != null) {
            ended = false;
            // The bar counts seconds, so 90 becomes a seek to 90,000; a seek also clears the ended
            // state so play taps resume normally.
            player.seekTo(seekBar.getProgress() * 1000L);
        }
        showControls(true);
    }

    // ---- the player ----

    @Override
    public void onPrepared(MediaPlayerEngine mp) {
        playView.showOrHideLoadingView(false);
        playView.showOrHideErrorView(false);
        bottomView.renderDuration((int) (mp.getDuration() / 1000));
        renderPlayIcon(true);
        // Removing before posting keeps a single loop even when a video is prepared twice.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
        if (liveDelegate != null) {
            liveDelegate.stopLoading();
        }
    }

    @Override
    public void onAudioSessionId(MediaPlayerEngine mp, int audioSessionId) {
    }

    @Override
    public void onCompletion(MediaPlayerEngine mp) {
        handler.removeCallbacks(progressTick);
        long duration = mp.getDuration() / 1000;
        // The bar is filled to the duration, as the last tick may have drawn an earlier second.
        bottomView.renderProgress(duration, duration);
        ResourceDTO next = delegate != null ? delegate.getNextPlayVideoResource() : null;
        if (next != null) {
            openVideo(next);
        } else {
            // With no next video the player is left where it ended; togglePlay sees ended and
            // restarts it.
            ended = true;
            renderPlayIcon(false);
            showControls(true);
        }
    }

    @Override
    public void onBufferUpdate(MediaPlayerEngine mp, int percentage) {
        // Divides before multiplying, in whole seconds: a duration of 300,000 at 50% gives 300 *
        // 50 / 100 = 150.
        bottomView.renderSecondProgress(mp.getDuration() / 1000 * percentage / 100);
    }

    @Override
    public void onError(MediaPlayerEngine mp, MediaPlayerError error) {
        Logger.w(TAG, "playing " + playingUri + " failed: " + error);
        handler.removeCallbacks(progressTick);
        // The next address look-up avoids this host.
        playerConfig.appendPlaybackErrorHosts(playingUri);
        playView.showOrHideLoadingView(false);
        // Errors flagged not reportable stop the loading view and progress but show no error view.
        if (error == null || error.reportable) {
            playView.showErrorView(false, NetworkUtil.isNetworkConnected(getActivity()));
        }
        renderPlayIcon(false);
    }

    @Override
    public void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady, MediaPlayerEngine.PlayerState state) {
        if (state == MediaPlayerEngine.PlayerState.BUFFERING || state == MediaPlayerEngine.PlayerState.PREPARING) {
            playView.showOrHideLoadingView(true);
        } else if (state == MediaPlayerEngine.PlayerState.READY) {
            playView.showOrHideLoadingView(false);
            // The icon shows pause only when the player wants to play and is playing; a READY
            // state while paused shows play.
            renderPlayIcon(playWhenReady && mp.isPlaying());
        }
    }

    // ---- the video's surface ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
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
        // Returning true lets the TextureView release the SurfaceTexture itself, after the player
        // has let go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // ---- the error view ----

    @Override
    public void onRefresh() {
        // Retrying from the error view opens the same resource again, including a fresh address
        // look-up.
        openVideo(resource);
    }

    @Override
    public void onBack() {
        onBackClick();
    }

    @Override
    public void onFeedBack() {
        // The problem is told about this video, as one of its lesson.
        if (getActivity() == null || resource == null) {
            return;
        }
        // The argument's lesson id is the fallback; the page listener's lesson, when it has an id,
        // replaces it.
        long lessonId = getArguments() != null ? getArguments().getLong(ARG_LESSON_ID, 0L) : 0L;
        LessonDTO lesson = delegate != null ? delegate.getLessonDTO() : null;
        if (lesson != null && lesson.getId() != null) {
            lessonId = lesson.getId();
        }
        FeedbackNavigator.toFeedbackMoreWordsActivity(getActivity(), resource, UiUtils.isLandscape(getActivity()),
                lessonId, UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_LESSON);
    }

    @Override
    public void onChangePlayer() {
        // One player plays every kind here; trying again asks for another address.
        openVideo(resource);
    }
}
