/*
 * Bottom bar of the video player, holding the play button, seek bar with current and total time,
 * fullscreen toggle, speed setting, episode choice, and next and play-back buttons. The owner
 * switches it between orientations with renderPortrait and renderLandscape, which change sizes,
 * icons, background, height and which children show, with extra tweaks picked by the layoutType
 * read from XML. Progress and times are pushed in from outside through the render methods, and one
 * click listener is spread over the clickable children, so the caller tells them apart by view id.
 * Every other method uses the child views that initView finds, so initView must have run first.
 */
package com.valrevio.kdtk.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;

/**
 * 播放控制界面底部view
 */
public class VideoPlayControlBottomView extends BaseControlView {

    /**
     * 底部高度
     */
    public static final int HEIGHT_LAND_DP = 48;//横屏高度

    /**
     * Portrait bar height in dp; both heights go through setViewHeight, which converts them to
     * pixels.
     */
    public static final int HEIGHT_PORT_DP = 36; // 竖向模式下高度
    private ImageButton playButton; // 播放控制按钮
    private ImageButton nextLandButton;
    private ImageButton backButton;
    private ImageView playBackNumber;
    private RelativeLayout playBackLayout;
    private SeekBar progressBar; // 播放进度
    private TextView currentTime; // 当前时间
    private TextView totalTime; // 总时长
    private ImageButton fullScreenButton; // 全屏切换按钮
    private TextView speedText;
    private ViewGroup speedContainer; // 速度设置容器
    private ViewGroup chooseItemContainer; // 选集容器
    /**
     * Layout variant from the typeLayout attribute, 1 when absent; renderPortrait reacts only to
     * 2, renderLandscape to 1 and 2, and any other value gets only the shared changes.
     */
    private int layoutType;

    public VideoPlayControlBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoPlayControlBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayControlBottomView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_video_play_control_bottom, this);
        playButton = (ImageButton) findViewById(R.id.ib_play);
        progressBar = (SeekBar) findViewById(R.id.media_progress);
        totalTime = (TextView) findViewById(R.id.time_total);
        currentTime = (TextView) findViewById(R.id.time_current);
        fullScreenButton = (ImageButton) findViewById(R.id.ib_fullscreen);
        nextLandButton = (ImageButton) findViewById(R.id.ib_play_next_land);
        backButton = (ImageButton) findViewById(R.id.ib_play_back);
        playBackNumber = (ImageView) findViewById(R.id.iv_play_back_number);
        playBackLayout = (RelativeLayout) findViewById(R.id.layout_play_back);
        speedText = (TextView) findViewById(R.id.tv_speed);
        speedContainer = (ViewGroup) findViewById(R.id.rl_play_speed);
        chooseItemContainer = (ViewGroup) findViewById(R.id.rl_choose_item);
        // 从xml文件读出播放器布局类型, 默认为1
        if (attrs != null) {
            int[] mAttr = new int[]{R.attr.typeLayout};
            TypedArray typed_array = context.obtainStyledAttributes(attrs, mAttr);
            // Index 0 matches the single attribute in mAttr; an attrs set without typeLayout also
            // yields the default 1.
            layoutType = typed_array.getInt(0, 1);
            typed_array.recycle();
        } else {
            layoutType = 1;
        }

    }

    /**
     * 获取进度条
     */
    public SeekBar getSeekBar() {
        return progressBar;
    }

    public TextView getDuration1() {
        return totalTime;
    }

    public ViewGroup getSpeedContainer() {
        return speedContainer;
    }

    /**
     * 渲染竖向布局
     */
    public void renderPortrait() {
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        playButton.setPadding(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(24), 0);
        progressBar.setThumb(UiUtils.getDrawable(R.drawable.icon_video_play_thumb));
        setFullScreenIcon(R.drawable.ic_video_fullscreen);
        fullScreenButton.setVisibility(View.VISIBLE);
        setViewHeight(HEIGHT_PORT_DP);
        setBackgroundResource(R.drawable.video_play_seekbar_bg);

        // Episode choice, next and play-back controls belong to landscape only, so portrait hides
        // all three whatever the layoutType.
        UiUtils.showOrHideView(chooseItemContainer, false);
        UiUtils.showOrHideView(nextLandButton, false);
        UiUtils.showOrHideView(playBackLayout, false);

        switch(layoutType){
            case 2:
                // The cast requires the speed container's parent to be a LinearLayout; the margin
                // is edited in place, undoing the 16dp that landscape type 2 adds.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) speedContainer.getLayoutParams();
                layoutParams.rightMargin = 0;
                break;
            default:
                break;
        }
    }


    /**
     * 渲染横向布局
     */
    public void renderLandscape() {
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setFullScreenIcon(R.drawable.ic_video_fullscreen_exit);
        playButton.setPadding(DensityUtil.dp2px(15), 0, DensityUtil.dp2px(10), 0);
        nextLandButton.setPadding(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), 0);
        playBackLayout.setPadding(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(15), 0);
        progressBar.setThumb(UiUtils.getDrawable(R.drawable.icon_video_play_thumb_land));
        fullScreenButton.setVisibility(View.GONE);
        setBackgroundResource(R.color.black_alpha_percent_55);
        setViewHeight(HEIGHT_LAND_DP);

        // Type 1 brings back the episode and next controls that portrait hid; type 2 leaves them
        // as they were and instead moves the speed container 16dp in from the right.
        switch (layoutType) {
            case 1:
                UiUtils.showOrHideView(chooseItemContainer, true);
                UiUtils.showOrHideView(nextLandButton, true);
                break;
            case 2:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) speedContainer.getLayoutParams();
                layoutParams.rightMargin = DensityUtil.dp2px(16);
                break;
            default : break;
        }

        // Play-back is shown for every layout type, unlike the episode and next controls.
        UiUtils.showOrHideView(playBackLayout, true);
    }


    /**
     * 渲染总时长
     */
    public void renderDuration(int duration) {
        // duration sets both the text and the seek bar maximum, so progress later given to the bar
        // must use the same unit.
        setTimeText(totalTime, duration);
        progressBar.setMax(duration);
    }

    /**
     * 设置总时长
     *
     * @param playDuration 总时长, 单位s
     */
    public void setDuration(long playDuration) {
        // Changes only the text; the seek bar maximum stays as last set by renderDuration or
        // renderProgress.
        setTimeText(totalTime, playDuration);
    }

    /**
     * 渲染进度
     *
     * @param progress 当前进度
     * @param duration 总时长
     */
    public void renderProgress(long progress, long duration) {
        setTimeText(currentTime, progress);
        setTimeText(totalTime, duration);
        // Both casts truncate to int, so values above Integer.MAX_VALUE wrap; max is set before
        // progress so the progress is clamped against the new range rather than an older, smaller
        // one.
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) progress);
    }

    /**
     * 拖动进度条导致进度改变时渲染
     *
     * @param progress 当前进度
     */
    public void renderProgressForOnProgressChange(long progress) {
        // Used while the user drags: only the text is updated, since the bar already shows the
        // dragged position.
        setTimeText(currentTime, progress);
    }


    /**
     * 渲染第二进度（比如Buffer）
     *
     * @param second 第二进度
     */
    public void renderSecondProgress(long second) {
        progressBar.setSecondaryProgress((int) second);
    }

    /**
     * 点击响应
     *
     * @param l 监听
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to six children instead of this view itself, so a tap on the bar's
        // empty area reports nothing and the listener must switch on the clicked view's id.
        playButton.setOnClickListener(l);
        fullScreenButton.setOnClickListener(l);
        nextLandButton.setOnClickListener(l);
        speedContainer.setOnClickListener(l);
        chooseItemContainer.setOnClickListener(l);
        backButton.setOnClickListener(l);
    }

    /**
     * 拖动响应
     *
     * @param l 监听
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        progressBar.setOnSeekBarChangeListener(l);
    }

    /**
     * 设置下一课按钮是否可用
     */
    public void setPlayNextLandEnable(boolean enable) {
        // Both the icon and the enabled flag change, so a disabled button looks dimmed through its
        // own drawable and also ignores clicks.
        nextLandButton.setImageResource(enable ? R.drawable.ic_video_next : R.drawable.ic_video_next_disable);
        nextLandButton.setEnabled(enable);
    }

    /**
     * 设置回播按钮是否可用
     *
     * @param enable 可用
     */
    public void setPlaybackEnable(boolean enable) {
        backButton.setEnabled(enable);
        playBackNumber.setEnabled(enable);
    }

    /**
     * 设置播放按钮图标
     *
     * @param drawableId 图标ID
     */
    public void setPlayIcon(int drawableId) {
        playButton.setImageResource(drawableId);
    }

    /**
     * 设置全屏切换按钮图标
     *
     * @param drawableId 图标ID
     */
    public void setFullScreenIcon(int drawableId) {
        fullScreenButton.setImageResource(drawableId);
    }

    /**
     * 设置选集按钮是否可用
     *
     * @param enable 可用
     */
    public void setChooseItemEnable(boolean enable) {
        chooseItemContainer.setEnabled(enable);
        // Alpha follows the state just set: 1.0 when enabled, 0.3 when disabled.
        ViewHelper.setAlpha(chooseItemContainer, chooseItemContainer.isEnabled() ? 1.0f : 0.3f);
    }

    public void renderSpeed(float speed) {
        // String.valueOf gives the float's own text, for example 1.5f becomes "1.5" and 1f becomes
        // "1.0", which then fills the format placeholder of speed_str.
        speedText.setText(String.format(getResources().getString(R.string.speed_str), String.valueOf(speed)));
    }

    private void setTimeText(TextView textView, long second) {
        // Shared by every time label so current and total times use the same UiUtils.length2Time
        // format.
        String playDuration = UiUtils.length2Time(second);
        textView.setText(playDuration);
    }

    /**
     * 设置自定义高度
     */
    private void setViewHeight(int dpH) {
        int height = DisplayUtil.dipToPixels(getResources(), dpH);
        // Writes into the view's existing layout params; getLayoutParams is null until the view
        // has a parent, and then the next line throws NullPointerException.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
    }
}
