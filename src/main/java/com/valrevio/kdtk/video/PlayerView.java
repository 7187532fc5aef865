/*
 * Turns the playing engine's state into the player page's views, and the user's touches on them
 * into requests to the Delegate. The page calls render for each item, then the playing-state
 * methods (prepareAsync, videoBufferingStart, videoRenderingStart, showVideoError) as the engine
 * moves on; the buffering and rendering ones start a once-a-second task that reads position and
 * duration from delegate.getPlayEngine(), while showOrHideControlBar keeps a five-second hide task
 * pending whenever the controls show. Gestures run as onGestureBegin, then the slide methods, then
 * onGestureEnd, measured from values captured at the beginning. All three tasks run on the main
 * looper and stop when the view leaves its window.
 */
package com.valrevio.kdtk.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.video.note.VideoNoteButtonView;
import com.valrevio.kdtk.video.view.VideoListLandView;
import com.valrevio.kdtk.video.view.VideoPlayControlBottomView;
import com.valrevio.kdtk.video.view.VideoPlayControlTopView;
import com.valrevio.kdtk.view.VideoErrorView;
import com.valrevio.kdtk.view.VideoPlayPortraitOperateView;
import com.valrevio.kdtk.view.VideoPlayView;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerError;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.List;

/**
 * The video player's page (VideoPlayerActivity): the picture with its top and bottom controls,
 * the note buttons and, in landscape, the list of videos on the right; in portrait below the
 * picture the share, favorite and download buttons, the list of videos and the video's
 * description. It follows the playing engine (which the Delegate hands it) once a second for the
 * time shown, hides its controls a while after they were shown during playing, and turns slides
 * on the picture into brightness, volume and seeking. Locked, only the lock button shows.
 */
public class PlayerView extends LinearLayout {

    /**
     * What the page asks of the player.
     */
    public interface Delegate {
        /** Looks up the item's download task (the land list shows download states). */
        void setResourceTaskEntity(PlayItem itemVO);

        /** The user reports a problem with words. */
        void onFeedback();

        /** Seek to msec; true when it was done. */
        boolean onSeekTo(int msec);

        MediaPlayerEngine getPlayEngine();

        boolean isExistFile();

        /** The video at position of the list is chosen. */
        void onItemClick(int position);

        /** Try the video again (from the error view). */
        void onRetryClick();

        /** Try again with another player. */
        void onChangePlayerClick();

        /** The second played to. */
        void onProgressUpdate(int progress);

        boolean hasNextVideo();

        boolean hasMoreVideo();
    }

    /**
     * Progress is read each second, shown controls hide after five seconds, and a gesture tip
     * lingers half a second after the finger goes up.
     */
    private static final long UPDATE_INTERVAL_MS = 1000;
    private static final long HIDE_DELAY_MS = 5000;
    private static final long GESTURE_TIP_DELAY_MS = 500;
    /**
     * A slide across the whole picture seeks this far at most.
     */
    private static final long MAX_SLIDE_SEEK_MS = 300000;

    /**
     * Bound to the main looper, so every posted task touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup videoArea;
    private VideoPlayView videoPlayView;
    private VideoPlayControlTopView topView;
    private VideoPlayControlBottomView bottomView;
    private VideoNoteButtonView noteButtonView;
    private VideoListLandView listLandView;
    private VideoPlayPortraitOperateView operatePortView;
    private View portraitArea;
    private View descLayout;
    private TextView descTitle;
    private TextView descContent;

    private Delegate delegate;
    private PlayItem currentItem;
    private boolean locked;
    /**
     * Starts true because the controls are visible once the layout inflates; updateControlBar
     * flips on this value.
     */
    private boolean controlsShown = true;
    /**
     * True while the user drags the seek bar, so updateProgress doesn't move the thumb out from
     * under the finger.
     */
    private boolean seekTracking;

    private float gestureStartBrightness;
    private int gestureStartVolume;
    private long gestureStartPosition;
    /**
     * Milliseconds a horizontal slide would seek to; -1 means no slide seek is pending, so
     * onGestureEnd seeks nothing.
     */
    private long gestureSeekTarget = -1;
    /**
     * Last reading of the app's received bytes and when it was taken; -1 marks no baseline, so the
     * next reading only records one.
     */
    private long lastRxBytes = -1;
    private long lastRxTime;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself, so once started it repeats every second until removeUpdateMessage,
            // showVideoError, renderNoMoreVideo or detaching removes it.
            handler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayerEngine engine = getEngine();
            // Controls stay up while paused or while the landscape list is open; only a playing
            // picture hides them.
            if (engine != null && engine.isPlaying() && !existListLandView()) {
                showOrHideControlBar(View.GONE);
            }
        }
    };

    private final Runnable hideGestureTip = new Runnable() {
        @Override
        public void run() {
            videoPlayView.hideGestureTip();
        }
    };

    public PlayerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        inflate(context, R.layout.view_player, this);
        videoArea = (ViewGroup) findViewById(R.id.rl_video_area);
        videoPlayView = (VideoPlayView) findViewById(R.id.view_video_play);
        topView = (VideoPlayControlTopView) findViewById(R.id.view_control_top);
        bottomView = (VideoPlayControlBottomView) findViewById(R.id.view_control_bottom);
        noteButtonView = (VideoNoteButtonView) findViewById(R.id.view_note_button);
        listLandView = (VideoListLandView) findViewById(R.id.view_list_land);
        operatePortView = (VideoPlayPortraitOperateView) findViewById(R.id.view_operate_port);
        portraitArea = findViewById(R.id.fl_portrait_area);
        descLayout = findViewById(R.id.layout_video_des);
        descTitle = (TextView) findViewById(R.id.tv_des_title);
        descContent = (TextView) findViewById(R.id.tv_des_content);
        noteButtonView.showOrHideReadBtn(false);

        // The seek bar works in seconds: while dragging only the shown time follows the thumb, and
        // on release the second is turned into milliseconds for the Delegate, e.g. 75 becomes
        // 75000.
        bottomView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    bottomView.renderProgressForOnProgressChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekTracking = true;
                // No hiding while the finger is on the bar; the hide timer restarts when it lets
                // go.
                handler.removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTracking = false;
                if (delegate != null) {
                    delegate.onSeekTo(seekBar.getProgress() * 1000);
                }
                scheduleHide();
            }
        });
    }

    /**
     * delegate must not be null, since the error view and land list call it without a check; the
     * listeners use this parameter, so a later setDelegate rebinds them.
     */
    public void setDelegate(final Delegate delegate) {
        this.delegate = delegate;
        videoPlayView.setVideoErrorViewDelegate(new VideoErrorView.VideoErrorListener() {
            @Override
            public void onRefresh() {
                delegate.onRetryClick();
            }

            @Override
            public void onBack() {
                // Back from the error view acts as the system back key, only when the page's
                // context is an activity.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }

            @Override
            public void onFeedBack() {
                delegate.onFeedback();
            }

            @Override
            public void onChangePlayer() {
                delegate.onChangePlayerClick();
            }
        });
        listLandView.setTaskLookup(new VideoListLandView.TaskLookup() {
            @Override
            public void setResourceTaskEntity(PlayItem item) {
                delegate.setResourceTaskEntity(item);
            }
        });
    }

    private MediaPlayerEngine getEngine() {
        return delegate == null ? null : delegate.getPlayEngine();
    }

    public VideoPlayControlTopView getPlayControlTopView() {
        return topView;
    }

    /**
     * The picture, whose touches are the player's gestures.
     */
    public View getRootVideoView() {
        return videoPlayView;
    }

    public VideoListLandView getVideoListLandView() {
        return listLandView;
    }

    /**
     * The page's buttons hear listener (it tells them by id).
     */
    public void bindOnClickActions(OnClickListener listener) {
        topView.setOnClickListener(listener);
        bottomView.setOnClickListener(listener);
        noteButtonView.setOnClickListener(listener);
        operatePortView.setOnClickListener(listener);
        videoPlayView.setOnClickListener(listener);
        findViewById(R.id.vedio_des_close).setOnClickListener(listener);
    }

    /**
     * No lock button (a source shown in landscape only).
     */
    public void removeLock() {
        videoPlayView.setLockEnable(false);
        videoPlayView.showOrHideLock(View.GONE);
    }

    // ---- orientation ----

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPortrait() {
        return !isLandscape();
    }

    /**
     * Lays the page out for the orientation the screen has now.
     */
    public void renderOrientation() {
        boolean landscape = isLandscape();
        // Landscape hides the status bar for a fullscreen picture; portrait brings it back.
        Window window = getContext() instanceof Activity ? ((Activity) getContext()).getWindow() : null;
        if (window != null) {
            if (landscape) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        ViewGroup.LayoutParams params = videoArea.getLayoutParams();
        if (landscape) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            topView.renderLandscape();
            bottomView.renderLandscape();
        } else {
            // Portrait keeps a 16:9 picture across the screen's width, e.g. 1080 px wide gives
            // 1080 * 9 / 16 = 607 px high after integer division.
            params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
            topView.renderPortrait();
            bottomView.renderPortrait();
            // The landscape list never stays open in portrait.
            dismissLandListView();
        }
        videoArea.setLayoutParams(params);
        operatePortView.setVisibility(landscape ? GONE : VISIBLE);
        portraitArea.setVisibility(landscape ? GONE : VISIBLE);
        // The next and choose buttons are refreshed only once an item has been rendered, since
        // they describe the list around it.
        if (currentItem != null) {
            bottomView.setPlayNextLandEnable(delegate != null && delegate.hasNextVideo());
            bottomView.setChooseItemEnable(delegate != null && delegate.hasMoreVideo());
        }
        // Every orientation change shows the controls and restarts their hide timer.
        showOrHideControlBar(View.VISIBLE);
    }

    // ---- the item ----

    /**
     * Shows what the page tells of the item, before it plays.
     */
    public void render(PlayItem item) {
        currentItem = item;
        // A null item, or the ad row's item without a resource, shows an empty title; with a null
        // item the buttons below keep their previous state.
        ResourceDTO resource = item == null ? null : item.getResourceDTO();
        String title = resource == null ? "" : resource.getTitle();
        topView.setName(title);
        if (isLandscape()) {
            topView.renderNameLand();
        }
        if (item != null) {
            operatePortView.render(Boolean.TRUE.equals(item.canShare()));
            // Download needs both the resource's permission and a book id.
            operatePortView.setDownloadEnable(item.canDownload() && resource != null && resource.getBookId() != null);
        }
        if (resource != null) {
            renderViewCount(resource.getViewCount());
            // A missing length counts as 0; for each new item the played part and the buffered
            // part restart at 0.
            long times = resource.getTimes() == null ? 0 : resource.getTimes();
            bottomView.renderProgress(0, times);
        }
        bottomView.renderSecondProgress(0);
        bottomView.setPlayNextLandEnable(delegate != null && delegate.hasNextVideo());
        bottomView.setChooseItemEnable(delegate != null && delegate.hasMoreVideo());
        videoPlayView.showOrHideErrorView(false);
        removeVideoDesView();
    }

    public void setCurrentLocalFile(boolean localFile) {
        videoPlayView.setLocalFile(localFile);
    }

    public void renderViewCount(Integer count) {
        operatePortView.renderViewCount(count);
    }

    // ---- playing states ----

    /**
     * The media is being prepared: the logo with its loading shows over the picture.
     */
    public void prepareAsync() {
        videoPlayView.showOrHideErrorView(false);
        videoPlayView.showOrHideLoadingView(false);
        videoPlayView.renderLogoStart();
        updatePlayView(false);
    }

    public boolean existLogoViewLoading() {
        return videoPlayView.existLogoView();
    }

    public void renderVideoLoading() {
        videoPlayView.showOrHideLoadingView(true);
    }

    public void renderVideoLogoWithoutLoading() {
        videoPlayView.showOrHideLoadingView(false);
        videoPlayView.renderLogoStartWithoutLoading();
    }

    public void videoBufferingStart() {
        videoPlayView.showOrHideLoadingView(true);
        // Resets the speed baseline so the first reading while buffering doesn't count bytes
        // received before it.
        lastRxBytes = -1;
        startUpdate();
    }

    /**
     * The picture plays: the logo and tips go, the time is followed.
     */
    public void videoRenderingStart() {
        videoPlayView.showOrHideLogoView(false);
        videoPlayView.showOrHideLoadingView(false);
        videoPlayView.showOrHideErrorView(false);
        MediaPlayerEngine engine = getEngine();
        if (engine != null) {
            // Engine times are milliseconds and the bar takes seconds; a duration of 0 or less
            // leaves the shown length unchanged.
            long duration = engine.getDuration() / 1000;
            if (duration > 0) {
                bottomView.renderDuration((int) duration);
            }
            updatePlayView(!engine.isPlaying());
        }
        startUpdate();
        scheduleHide();
    }

    private void startUpdate() {
        // Removing first keeps a single repeating chain, so a second call doesn't double the rate.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * Stops following the engine and hiding the controls.
     */
    public void removeUpdateMessage() {
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(hideTask);
    }

    private void updateProgress() {
        MediaPlayerEngine engine = getEngine();
        if (engine == null) {
            return;
        }
        long position = engine.getPosition() / 1000;
        long duration = engine.getDuration() / 1000;
        // The bar moves only with a known duration and while the user isn't dragging it.
        if (!seekTracking && duration > 0) {
            bottomView.renderProgress(position, duration);
        }
        // Second 0 is not reported to the Delegate.
        if (delegate != null && position > 0) {
            delegate.onProgressUpdate((int) position);
        }
        // The play button is synced to the engine only in READY, where isPlaying tells playing
        // from paused.
        if (MediaPlayerEngine.PlayerState.READY == engine.getState()) {
            updatePlayView(!engine.isPlaying());
        }
        renderNetSpeed();
    }

    /**
     * While loading shows, the app's download speed (bytes a second) is shown with it.
     */
    private void renderNetSpeed() {
        long bytes = TrafficStats.getUidRxBytes(Process.myUid());
        long now = System.currentTimeMillis();
        // Speed is the bytes received since the previous reading scaled to one second, e.g. 400000
        // bytes over 250 ms gives 400000 * 1000 / 250 = 1600000 bytes a second; a negative count
        // or no time passed skips the display but still resets the baseline.
        if (bytes >= 0 && lastRxBytes >= 0 && now > lastRxTime) {
            videoPlayView.renderSpeed((bytes - lastRxBytes) * 1000 / (now - lastRxTime));
        }
        lastRxBytes = bytes;
        lastRxTime = now;
    }

    /**
     * paused: the button offers to play; otherwise to pause.
     */
    public void updatePlayView(boolean paused) {
        bottomView.setPlayIcon(paused ? R.drawable.ic_video_play : R.drawable.ic_video_pause);
    }

    /**
     * The buffered part, in seconds.
     */
    public void setSecondProgress(long second) {
        bottomView.renderSecondProgress(second);
    }

    /**
     * Playing failed with the engine's error code; availableNetwork: whether a network was there.
     */
    public void showVideoError(int code, boolean availableNetwork) {
        // Any code but a data-source error counts as a broken media; a network counts as there
        // only if the caller saw one and it is still connected now.
        showVideoError(code != MediaPlayerError.CODE_DATA_SOURCE, availableNetwork && NetworkUtil.isNetworkConnected());
    }

    /**
     * Shows the error view: a broken media (decodeException) or no network.
     */
    public void showVideoError(boolean decodeException, boolean availableNetwork) {
        // Stops the progress updates and the pending hide, then shows the controls, which restarts
        // their hide timer.
        removeUpdateMessage();
        videoPlayView.showOrHideLogoView(false);
        videoPlayView.showOrHideLoadingView(false);
        videoPlayView.showErrorView(decodeException, availableNetwork);
        updatePlayView(true);
        showOrHideControlBar(View.VISIBLE);
    }

    public void showOrHideErrorViewSwitchPlayerTip(boolean isShow) {
        videoPlayView.showOrHideErrorViewSwitchPlayerTip(isShow);
    }

    /**
     * The list has played to its end.
     */
    public void renderNoMoreVideo() {
        removeUpdateMessage();
        videoPlayView.renderLogoEnd();
    }

    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        videoPlayView.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    /**
     * Seeks to position (ms) 15 s back, as the play-back button does.
     */
    public void playBackInterval(long position) {
        if (delegate != null) {
            delegate.onSeekTo((int) position);
        }
        MediaPlayerEngine engine = getEngine();
        // position is in milliseconds; the bar moves to its second at once instead of waiting for
        // the next update.
        long duration = engine == null ? 0 : engine.getDuration() / 1000;
        if (duration > 0) {
            bottomView.renderProgress(position / 1000, duration);
        }
    }

    public void renderCurPlaySpeed(float speed) {
        bottomView.renderSpeed(speed);
    }

    // ---- controls ----

    /**
     * Shows (VISIBLE) or hides the controls; locked, only the lock button follows.
     */
    public void showOrHideControlBar(int visibility) {
        boolean show = visibility == View.VISIBLE;
        controlsShown = show;
        boolean landscape = isLandscape();
        // The lock button exists only in landscape and shows together with the controls.
        videoPlayView.showOrHideLock(landscape && show ? View.VISIBLE : View.GONE);
        // While locked the bars stay hidden whatever visibility is asked; the note buttons show
        // only in landscape.
        if (locked) {
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            noteButtonView.setVisibility(View.GONE);
        } else {
            topView.setVisibility(visibility);
            bottomView.setVisibility(visibility);
            noteButtonView.setVisibility(landscape && show ? View.VISIBLE : View.GONE);
        }
        // Any pending hide is dropped first, so hiding cancels it and showing restarts the five
        // seconds.
        handler.removeCallbacks(hideTask);
        if (show) {
            scheduleHide();
        }
    }

    private void scheduleHide() {
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY_MS);
    }

    /**
     * A tap on the picture shows the controls, or hides them.
     */
    public void updateControlBar() {
        showOrHideControlBar(controlsShown ? View.GONE : View.VISIBLE);
    }

    public void lock() {
        locked = true;
        videoPlayView.setLock(true);
        // Showing the controls after locking or unlocking brings up the lock button so it can be
        // tapped again, and applies the lock to the bars.
        showOrHideControlBar(View.VISIBLE);
    }

    public void unlock() {
        locked = false;
        videoPlayView.setLock(false);
        showOrHideControlBar(View.VISIBLE);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCollect() {
        return operatePortView.isCollect();
    }

    public void renderCollect(boolean collect) {
        operatePortView.renderCollect(collect);
    }

    public void setCollectEnable(boolean enable) {
        operatePortView.setCollectEnable(enable);
        topView.setCollectEnable(enable);
    }

    public void showOrHideNoteReadBtn(boolean isShow) {
        noteButtonView.showOrHideReadBtn(isShow);
    }

    // ---- description ----

    public void showVideoDes(PlayItem item) {
        ResourceDTO resource = item == null ? null : item.getResourceDTO();
        // Without a description the panel is not opened and keeps whatever it showed before.
        if (resource == null || TextUtils.isEmpty(resource.getDescription())) {
            return;
        }
        descTitle.setText(resource.getTitle());
        descContent.setText(resource.getDescription());
        descLayout.setVisibility(VISIBLE);
    }

    public void hideVideoDesc() {
        descLayout.setVisibility(GONE);
    }

    public void removeVideoDesView() {
        descLayout.setVisibility(GONE);
    }

    // ---- the landscape list ----

    /**
     * Shows list on the right of the picture: MODE_CHOOSE picks a video (index marked),
     * MODE_DOWNLOAD ticks videos to download.
     */
    public void showLandListView(int index, List<PlayItem> list, int mode,
                                 AdapterView.OnItemClickListener itemClickListener, OnClickListener clickListener) {
        listLandView.bindActions(itemClickListener, clickListener);
        listLandView.render(index, list, mode, true);
        // The controls hide so they don't cover the list; while the list is open hideTask never
        // hides them.
        showOrHideControlBar(View.GONE);
        listLandView.setVisibility(VISIBLE);
    }

    public void renderListLandView(int index, List<PlayItem> list, int mode, boolean scrollToIndex) {
        listLandView.render(index, list, mode, scrollToIndex);
    }

    public boolean existListLandView() {
        return listLandView.getVisibility() == VISIBLE;
    }

    public void dismissLandListView() {
        listLandView.setVisibility(GONE);
    }

    public boolean isMultiMode() {
        // Multi mode counts only while the list is visible.
        return existListLandView() && listLandView.isMultiMode();
    }

    public void refreshVideoListLand() {
        listLandView.refresh();
    }

    public List<PlayItem> getCheckedItemList() {
        return listLandView.getCheckedItemList();
    }

    // ---- gestures ----

    public void onGestureBegin(float x, float y) {
        // Cancels a tip hide left by the previous gesture, so the new gesture's tip isn't removed
        // half a second in.
        handler.removeCallbacks(hideGestureTip);
        gestureSeekTarget = -1;
        Window window = getContext() instanceof Activity ? ((Activity) getContext()).getWindow() : null;
        float brightness = window == null ? -1 : window.getAttributes().screenBrightness;
        // A negative screenBrightness means the window follows the system setting; slides then
        // start from 0.5.
        gestureStartBrightness = brightness < 0 ? 0.5f : brightness;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        gestureStartVolume = audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        MediaPlayerEngine engine = getEngine();
        // The slides below are measured from these starting values, not added up from one move to
        // the next.
        gestureStartPosition = engine == null ? 0 : engine.getPosition();
    }

    /**
     * Brightness: up brightens, by the share of the height slid.
     */
    public void onLeftSlide(float percent) {
        if (locked) {
            return;
        }
        Window window = getContext() instanceof Activity ? ((Activity) getContext()).getWindow() : null;
        if (window == null) {
            return;
        }
        // Brightness is the start plus the share slid, kept between 0.01 and 1, e.g. 0.5 + 0.3 =
        // 0.8, shown as 80 of 100; the floor keeps the screen from going fully dark.
        float brightness = Math.max(0.01f, Math.min(1f, gestureStartBrightness + percent));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
        videoPlayView.showGestureTip((int) (brightness * 100), 100, "%", R.drawable.ic_video_brightness);
    }

    /**
     * Volume: up is louder; sliding the picture's height spans the whole volume.
     */
    public void onRightSlide(float pixel) {
        if (locked) {
            return;
        }
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // At least 1 avoids dividing by 0 before layout; e.g. with a maximum of 15 and a 600 px
        // picture, a 200 px slide is round(200 / 600 * 15) = 5 steps, so from 7 the volume becomes
        // 12, kept between 0 and 15.
        float height = Math.max(1, videoArea.getHeight());
        int volume = Math.max(0, Math.min(max, gestureStartVolume + Math.round(pixel / height * max)));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        videoPlayView.showGestureTip(volume, max, "", R.drawable.ic_video_volume);
    }

    /**
     * Seeking: right goes forward, by the share of the width slid of the video's length (at most
     * MAX_SLIDE_SEEK_MS); the seek happens when the finger goes up.
     */
    public void onVideoSpeed(float speedPercent, float pixel) {
        MediaPlayerEngine engine = getEngine();
        if (locked || engine == null || engine.getDuration() <= 0) {
            return;
        }
        long duration = engine.getDuration();
        // The full width seeks the video's length or five minutes, whichever is shorter, e.g. a
        // 600000 ms video and a slide of 0.2 give 0.2 * 300000 = 60000 ms; from 120000 ms the
        // target is 180000 ms, kept between 0 and the duration.
        long delta = (long) (speedPercent * Math.min(duration, MAX_SLIDE_SEEK_MS));
        gestureSeekTarget = Math.max(0, Math.min(duration, gestureStartPosition + delta));
        String text = UiUtils.length2Time(gestureSeekTarget / 1000) + "/" + UiUtils.length2Time(duration / 1000);
        // The icon follows the slide's direction, backward for a negative delta.
        videoPlayView.showGestureTip(text, delta >= 0 ? R.drawable.ic_video_forward : R.drawable.ic_video_backward);
    }

    /**
     * The finger went up: a slide's seek is done, and the tip goes shortly after.
     */
    public void onGestureEnd(MediaPlayerEngine.PlayerState state) {
        // Only a slide that set a target seeks, and not while the engine is IDLE; the bar shows
        // the target at once.
        if (gestureSeekTarget >= 0 && delegate != null && MediaPlayerEngine.PlayerState.IDLE != state) {
            delegate.onSeekTo((int) gestureSeekTarget);
            MediaPlayerEngine engine = getEngine();
            if (engine != null && engine.getDuration() > 0) {
                bottomView.renderProgress(gestureSeekTarget / 1000, engine.getDuration() / 1000);
            }
        }
        gestureSeekTarget = -1;
        // The tip stays briefly so its last value can be read.
        handler.postDelayed(hideGestureTip, GESTURE_TIP_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every pending task (the progress loop, the control hide and the tip
        // hide), so none runs against a detached view.
        handler.removeCallbacksAndMessages(null);
    }
}
