/*
 * The top overlay bar of a video player: a landscape title, a clock text, a battery gauge, share,
 * download, more and favourite buttons, a problem-tip button and a play-speed area.
 * renderLandscape shows the button group and title over a dark background. renderPortrait hides
 * them, shows the problem-tip button and clears the title. The canDownload and canShare flags are
 * ANDed into setDownloadEnable and setShareLandEnable, so they must be set before those calls to
 * have any effect. The speed area is shown only when the player-type setting is 2, and that
 * setting is read once, in init.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.valrevio.kdtk.AppResources;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.util.DensityUtils;

public class VideoPlayControlTopView extends BaseControlView {

    private TextView speedView;
    private TextView headTimeView;
    private TextView titleLandView;
    /**
     * Title text shown by renderNameLand; set it with setName before renderLandscape.
     */
    private String name;

    private View batteryView;
    private View batteryLevelView;
    private ImageButton problemTipButton;
    private ImageButton downloadButton;
    private ImageButton moreButton;
    private ImageButton favoriteButton;
    private ImageButton shareButton;
    private RelativeLayout speedLayout;

    /**
     * Permission gates that default to granted until setCanDownload or setCanShare clears them.
     */
    private boolean canDownload = true; // 有下载权限
    private boolean canShare = true; // 有分享权限

    public VideoPlayControlTopView(Context context) {
        super(context);
    }

    public VideoPlayControlTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayControlTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public void setCanDownload(boolean canDownload){
        this.canDownload = canDownload;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        inflate(context, AppResources.layout.view_video_play_control_top, this);

        titleLandView = (TextView) findViewById(AppResources.id.tvNameLand);
        headTimeView = (TextView) findViewById(AppResources.id.head_time);
        batteryLevelView = findViewById(AppResources.id.vCurBattery);
        batteryView = findViewById(AppResources.id.battery);
        problemTipButton = (ImageButton) findViewById(AppResources.id.btn_problem_tip);
        shareButton = (ImageButton) findViewById(AppResources.id.ib_share_land);
        downloadButton = (ImageButton) findViewById(AppResources.id.ib_download_land);
        moreButton = (ImageButton) findViewById(AppResources.id.ib_more_land);
        favoriteButton = (ImageButton) findViewById(AppResources.id.ib_favorite_Land);
        speedView = (TextView) findViewById(AppResources.id.tv_speed);
        speedLayout = (RelativeLayout) findViewById(AppResources.id.rl_play_speed);
        // Read once here, so a later change to the player type does not show or hide the speed
        // area on this view.
        int playerType = AppSettings.getInstance().getUseVideoPlayerType();
        if (2 == playerType) {
            // 播放器类型为2时，才显示倍速播放
            speedLayout.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.GONE);
        }
    }

    public void renderLandscape() {
        setViewVisible(View.VISIBLE);
        problemTipButton.setVisibility(View.GONE);
        // ARGB black at alpha 0xcc (204 of 255, about 80% opaque).
        setBackgroundColor(0xcc000000);
        renderNameLand();
    }

    public void renderPortrait() {
        setViewVisible(View.GONE);
        problemTipButton.setVisibility(View.VISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
        renderNamePort();
    }

    public void setDownloadEnable(boolean on) {
        // For example, setDownloadEnable(true) with canDownload false leaves the button disabled
        // at 0.3 alpha.
        on = on && canDownload;
        this.downloadButton.setEnabled(on);
        ViewHelper.setAlpha(downloadButton, on ? 1.0f : 0.3f);
    }

    public void renderSpeed(float speed) {
        // The speed is turned into text with String.valueOf, for example 1.5f becomes "1.5", so
        // speed_str needs a string placeholder.
        speedView.setText(String.format(getResources().getString(AppResources.string.speed_str),String.valueOf(speed)));
    }

    public void setCollectEnable(boolean on) {
        // Unlike the share and download buttons, the alpha is left unchanged here.
        this.favoriteButton.setEnabled(on);
    }

    public void renderHeadTime(String headTime) {
        headTimeView.setText(headTime);
    }

    public void renderNameLand() {
        // A null or empty name leaves whatever title text was there before.
        if(!TextUtils.isEmpty(this.name)) {
            this.titleLandView.setText(name);
        }
    }

    public void renderNamePort() {
        this.titleLandView.setText("");
    }

    public void renderCollect(boolean collected) {
        this.favoriteButton.setImageResource(collected ? AppResources.drawable.ic_btn_favorite_pressed
            : AppResources.drawable.ic_favorite_white);
    }

    public void setShareLandEnable(boolean on) {
        on = on && canShare;
        this.shareButton.setEnabled(on);
        ViewHelper.setAlpha(this.shareButton, on ?
            1.0f : 0.3f);
    }

    public void setBattery(float battery, int scale) {
        // The gauge width is the charge fraction times the full width of 16.5dp. For example,
        // battery 50 and scale 100 on a screen where 16.5dp is 33px gives 0.5 × 33 = 16.5, cut to
        // 16px. battery is a float, so the division is not integer division.
        int w = (int) (battery / scale * DensityUtils.dipToPixels(getResources(),16.5f));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)batteryLevelView.getLayoutParams();
        lp.width = w;
        batteryLevelView.setLayoutParams(lp);
    }

    /**
     * Covers only the landscape button group, clock and battery; the title, problem-tip button and
     * speed area are set elsewhere.
     */
    public void setViewVisible(int visibility) {
        this.shareButton.setVisibility(visibility);
        this.headTimeView.setVisibility(visibility);
        this.batteryView.setVisibility(visibility);
        this.favoriteButton.setVisibility(visibility);
        this.moreButton.setVisibility(visibility);
        this.downloadButton.setVisibility(visibility);
    }

    /////////////////////////// Setup UI Events //////////////////////////
    @Override
    public void setOnClickListener(OnClickListener ocl) {
        // The bar itself gets no listener; six child views share the one passed in, including the
        // speed layout.
        this.downloadButton.setOnClickListener(ocl);
        this.moreButton.setOnClickListener(ocl);
        this.favoriteButton.setOnClickListener(ocl);
        this.shareButton.setOnClickListener(ocl);
        this.problemTipButton.setOnClickListener(ocl);
        this.speedLayout.setOnClickListener(ocl);
    }
    ///////////////////////////////////////////////////////////////////////
}
