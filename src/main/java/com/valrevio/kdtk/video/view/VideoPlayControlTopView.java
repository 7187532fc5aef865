/*
 * Top bar of the video player with back, more and problem-tip buttons, the video name, a clock and
 * a battery gauge. renderLandscape and renderPortrait switch it between a dark bar showing name,
 * time, battery and the more button, and a transparent bar with only back and problem-tip, while
 * adjustForLive, adjustForLesson and renderLiveEnd retune the buttons for the kind of content. The
 * stored videoName feeds renderNameLand, and the clock is refreshed each time the bar is set
 * visible.
 */
package com.valrevio.kdtk.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.view.BaseControlView;

import java.util.Date;

/**
 * 播放顶部控制界面
 */
public class VideoPlayControlTopView extends BaseControlView {

    private ImageButton backButton;
    private ImageButton moreLandButton;
    private ImageButton problemTipButton;
    private TextView headTime; // 头部时间
    private View batteryLevel; // 电池电量
    private View batteryView;

    private TextView nameLand;

    private String videoName;

    /**
     * Starts true; only setCanDownload changes it, and the class itself never reads it.
     */
    private boolean canDownload = true;

    public VideoPlayControlTopView(Context context) {
        super(context);
    }

    public VideoPlayControlTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayControlTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setName(String name) {
        this.videoName = name;
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_video_play_control_top, this);
        nameLand = (TextView) findViewById(R.id.tvNameLand);
        headTime = (TextView) findViewById(R.id.head_time);
        batteryLevel = findViewById(R.id.vCurBattery);
        batteryView = findViewById(R.id.battery);
        problemTipButton = (ImageButton) findViewById(R.id.btn_problem_tip);
        moreLandButton = (ImageButton) findViewById(R.id.ib_more_land);
        backButton=(ImageButton)findViewById(R.id.back_button);
    }

    @Override
    public void setVisibility(int visibility) {
        // The clock is read only here and does not tick, so it shows the time when the bar was
        // last made visible.
        if (visibility == VISIBLE) {
            showCurrentTime();
        }
        super.setVisibility(visibility);
    }

    /**
     * 直播下的调整
     */
    public void adjustForLive() {
        // Both buttons take the share id, so a click listener sees the same id for either, and
        // findViewById with their old ids no longer finds them.
        moreLandButton.setId(R.id.ib_share);
        moreLandButton.setImageResource(R.drawable.ic_share_circle_bg);
        problemTipButton.setId(R.id.ib_share);
        problemTipButton.setImageResource(R.drawable.ic_share_circle_bg);
    }

    /**
     * 课程下的调整
     */
    public void adjustForLesson() {
        backButton.setImageResource(R.drawable.ic_close_22);
        problemTipButton.setImageResource(R.drawable.ic_problem_tip_22);
    }

    /**
     * 直播结束的渲染
     */
    public void renderLiveEnd(){
        // Goes through the overridden setVisibility, so the clock is refreshed as well.
        setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        problemTipButton.setVisibility(View.GONE);
        moreLandButton.setVisibility(View.GONE);
    }

    public void renderLandscape() {
        // Reuses the stored name; the overload below stores it again unchanged.
        renderLandscape(R.drawable.selector_video_back, videoName);
    }

    /**
     * 渲染横屏布局
     */
    public void renderLandscape(int backResId, String videoName) {
        // Stored first because renderNameLand reads the field, not the argument.
        setName(videoName);
        setViewVisible(View.VISIBLE);
        problemTipButton.setVisibility(View.GONE);
        setBackgroundResource(R.color.black_alpha_percent_55);
        renderNameLand();
        backButton.setImageResource(backResId);
    }

    /**
     * 渲染竖屏布局
     */
    public void renderPortrait() {
        renderPortrait(R.drawable.selector_video_back);
    }

    /**
     * 渲染竖向布局
     */
    public void renderPortrait(int backResId) {
        setViewVisible(View.GONE);
        problemTipButton.setVisibility(View.VISIBLE);
        // Color 0 is fully transparent, replacing the dark landscape background.
        setBackgroundColor(0);
        // Cleared directly, since renderNameLand skips empty names and so could not clear it.
        nameLand.setText("");
        backButton.setImageResource(backResId);
    }


    public void setDownloadEnable(boolean enable) {
    }

    public void setCollectEnable(boolean enable) {
    }

    /**
     * 显示当前时间
     */
    private void showCurrentTime() {
        String curTime = DateUtil.dateObj2DateStr(new Date(), "HH:mm");
        headTime.setText(curTime);
    }

    /**
     * 横屏渲染名称
     */
    public void renderNameLand() {
        // An empty or null name leaves whatever text was shown before.
        if(!TextUtils.isEmpty(videoName)) {
            nameLand.setText(videoName);
        }
    }

    public void renderNamePort() {
        nameLand.setText("");
    }

    public void setShareLandEnable(boolean enable) {
    }

    public void setBattery(float level, int max) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) batteryLevel.getLayoutParams();
        // Width is the charge fraction of a full 16.5dp gauge: level 50 with max 100 gives 0.5
        // times 16.5dp in pixels, cut down to int; max must not be 0.
        params.width = (int) ((level / max) * DisplayUtil.dipToPixels(getResources(), 16.5f));
        // setLayoutParams is needed so the new width leads to a relayout.
        batteryLevel.setLayoutParams(params);
    }

    public void setViewVisible(int visibility) {
        // Clock, battery and more button switch together; portrait hides them and landscape shows
        // them.
        headTime.setVisibility(visibility);
        batteryView.setVisibility(visibility);
        moreLandButton.setVisibility(visibility);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the three buttons rather than this view, so it must tell them apart
        // by view id.
        moreLandButton.setOnClickListener(l);
        problemTipButton.setOnClickListener(l);
        backButton.setOnClickListener(l);
    }
}
