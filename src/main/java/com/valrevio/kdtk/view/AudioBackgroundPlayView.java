/*
 * A mini player bar that sits over the bottom of an activity's content frame and mirrors
 * background audio playback. addToPhoneContentView attaches it and remembers the page's existing
 * first child. That child gets a bottom margin equal to the bar height, so the bar doesn't cover
 * the page. show and hide switch the bar's visibility and that margin together. renderState
 * switches between a spinning loading image and a progress ring, depending on the player state
 * name, and swaps the play and pause icon. Taps are dispatched in onClick to ServiceUtil or to a
 * player screen launcher.
 */
package com.valrevio.kdtk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.valrevio.kdtk.activity.AudioActivityLauncher;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.mediator.R;
import com.valrevio.mediator.ResourceHelper;
import com.valrevio.zzm.lesson.audio.LessonAudioLauncher;

public class AudioBackgroundPlayView extends BaseCustomView implements View.OnClickListener {

    /**
     * 44 dp converted to pixels once, when the class loads. It is used as the bottom margin of the
     * page content while the bar is visible.
     */
    public static final int BOTTOM_MARGIN = DensityUtil.dp2px(44);

    private ImageButton playButton;
    private ImageView loadingCircle;
    private ImageButton closeButton;
    private TextView nameText;
    private CircularProgressBar progressBar;
    private View phoneContentChild;

    public AudioBackgroundPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AudioBackgroundPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioBackgroundPlayView(Context context) {
        super(context);
    }


    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_audio_background_play, this);
        playButton = (ImageButton) findViewById(R.id.ib_play);
        loadingCircle = (ImageView) findViewById(R.id.loading_circle);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        nameText = (TextView) findViewById(R.id.tv_name);
        progressBar = (CircularProgressBar) findViewById(R.id.view_progress);
        // The container, play button and close button all share this view's onClick, which tells
        // them apart by id.
        closeButton.setOnClickListener(this);
        findViewById(R.id.rl_container).setOnClickListener(this);
        playButton.setOnClickListener(this);

    }

    /**
     * 设置关闭按钮点击事件回调
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The given listener goes to the close button only. It replaces the handler set in
        // initView, so after this call a close tap no longer reaches the stopService branch in
        // onClick.
        closeButton.setOnClickListener(l);
    }

    public void addToPhoneContentView(Activity activity) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout content = (FrameLayout) decorView.findViewById(android.R.id.content);
        // The first child is read before this bar is added, so it refers to the page content and
        // not to the bar. The casts require the decor view and the content view to be
        // FrameLayouts.
        phoneContentChild = content.getChildAt(0);
        content.addView(this);
        // The page content's margin is set here, and then the bar's own params are set to full
        // width, wrap height, and bottom gravity.
        applyBottomMargin(BOTTOM_MARGIN);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
    }

    /**
     * 渲染音频的名字
     */
    public void render(String name) {
        ResourceHelper.setText(nameText, name);
    }

    /**
     * 渲染由播放器状态
     *
     * @param stateName 状态名字
     * @param isOnPlay  是否播放
     */
    public void renderState(String stateName, boolean isOnPlay) {
        // The state is matched by enum name. PREPARING or BUFFERING shows the spinner. Any other
        // name, including null, shows the progress ring.
        if (MediaPlayerEngine.PlayerState.PREPARING.name().equals(stateName) || MediaPlayerEngine.PlayerState.BUFFERING.name().equals(stateName)) {
            startLoadingAnimation();
        } else {
            showProgressRing();
        }
        if (isOnPlay) {
            playButton.setImageResource(R.drawable.audio_player_pause_small);
        } else {
            playButton.setImageResource(R.drawable.audio_player_broadcast_small);
        }
    }

    /**
     * 设置progressBar 进度条
     *
     * @param percent 进度进度
     */
    public void setProgress(float percent) {
        progressBar.setProgress(percent);
    }

    @Override
    public void onClick(View v) {
        // A container tap opens the lesson audio screen or the general audio screen, depending on
        // ServiceUtil.isLessonAudio.
        if (R.id.rl_container==v.getId()) {
            if (ServiceUtil.isLessonAudio()){
                new LessonAudioLauncher(getContext()).launchFromBg();
            }else {
                new AudioActivityLauncher(getContext()).launchFromBg();
            }
        } else if (R.id.ib_play==v.getId()) {
            // Three cases: playing pauses, suspended restores, and anything else resumes.
            if (ServiceUtil.isPlaying()) {
                ServiceUtil.pause();
            } else if (ServiceUtil.isPlaybackSuspended()) {
                ServiceUtil.restorePlayback();
            } else {
                ServiceUtil.resumePlayback();
            }
        } else if (R.id.ib_close==v.getId()) {
            ServiceUtil.stopService(getContext());
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        applyBottomMargin(BOTTOM_MARGIN);
    }

    public void hide() {
        setVisibility(GONE);
        // With the margin reset to 0, the page content fills the space the bar used.
        applyBottomMargin(0);
    }

    /**
     * 设置ContentView子Child的底部边距，跟随本View的显示与隐藏
     */
    private void applyBottomMargin(int margin) {
        // This does nothing until addToPhoneContentView has stored the page child. It assumes that
        // child has FrameLayout.LayoutParams.
        if (phoneContentChild != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) phoneContentChild.getLayoutParams();
            params.bottomMargin = margin;
            phoneContentChild.setLayoutParams(params);
        }
    }

    private ObjectAnimator rotateAnimator;

    /**
     * 开始播放的动画效果
     */
    private void startLoadingAnimation() {
        // If the spinner is already running, repeated buffering updates return here and don't
        // restart the rotation.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            return;
        }
        loadingCircle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingCircle.setImageResource(R.drawable.loading_circle_small_30);

        // The image turns a full 360 degrees every 800 ms at constant speed and repeats until
        // showProgressRing cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(loadingCircle, "rotation", 0f, 360f).setDuration(800);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    /**
     * 显示进度环
     */
    private void showProgressRing() {
        loadingCircle.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Cancelling stops the infinite rotation that startLoadingAnimation began. Otherwise it
        // would keep running on the hidden image.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
        if (loadingCircle != null) {
            loadingCircle.setImageResource(R.drawable.audio_player_ring_small_30);
        }
    }

}
