/*
 * The bottom control bar of a video player: a play button, a seek bar with current and total time
 * labels, a full-screen button, a landscape-only next button, and a "选集" text item built in code.
 * renderPortrait and renderLandscape switch the bar between two layouts. They swap icons, padding,
 * the seek-bar thumb, background and height, and change which right-hand view the total-time label
 * sits beside. The progress methods format times through DisplayTimeUtils.length2Time and copy the
 * same values into the seek bar, so the seek bar's range uses the same unit as the times. A single
 * click listener serves all four buttons, so it has to tell them apart by view id.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.valrevio.kdtk.AppResources;
import com.valrevio.kdtk.util.DensityUtils;
import com.valrevio.kdtk.util.DisplayTimeUtils;

public class VideoPlayControlBottomView extends BaseControlView {

    /**
     * Bar heights in dp; setHeightDp converts them to pixels.
     */
    public final static int portraitHeightDp = 36;
    public final static int landscapeHeightDp = 48;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageButton fullScreenButton;
    // Landscape
    private ImageButton nextLandButton;

    private TextView chooseItemView;

    public VideoPlayControlBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoPlayControlBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayControlBottomView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        inflate(context, AppResources.layout.view_video_play_control_bottom, this);

        playButton = (ImageButton) findViewById(AppResources.id.ib_play);
        seekBar = (SeekBar) findViewById(AppResources.id.media_progress);
        totalTimeView = (TextView) findViewById(AppResources.id.time_total);
        currentTimeView = (TextView) findViewById(AppResources.id.time_current);
        fullScreenButton = (ImageButton) findViewById(AppResources.id.ib_fullscreen);
        nextLandButton = (ImageButton) findViewById(AppResources.id.ib_play_next_land);

        // The choose item is added after the inflated children, so it is the last child of this
        // layout.
        createChooseItemView();
    }

    public SeekBar getSeekBar(){
        return this.seekBar;
    }

    /**
     * Returns the total-time label, the same view that renderDuration and renderProgress write
     * into.
     */
    public TextView getDuration1(){
        return this.totalTimeView;
    }

    public void showOrHidePlayNextLand(boolean isShow){
        if(isShow){
            nextLandButton.setVisibility(VISIBLE);
        }else{
            nextLandButton.setVisibility(GONE);
        }
    }

    public void renderPortrait() {
        playButton.setPadding(DisplayTimeUtils.d2p(getResources(), 16), 0, DisplayTimeUtils.d2p(getResources(), 24), 0);
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), AppResources.drawable.icon_video_play_thumb));

        setFullScreenIcon(AppResources.drawable.ic_video_fullscreen);

        // In portrait the total time sits left of the full-screen button.
        placeTotalTimeLeftOf(AppResources.id.ib_fullscreen);
        // Re-adds the button only when it has no parent, because adding a view that already has a
        // parent throws.
        if (fullScreenButton.getParent() == null) {
            this.addView(fullScreenButton);
        }
        fullScreenButton.setVisibility(VISIBLE);

        // Changes the height in the existing layout params, so the bar must already have layout
        // params when this runs.
        setHeightDp(portraitHeightDp);
        setBackgroundResource(AppResources.drawable.video_play_seekbar_bg);
        showOrHideChooseItem(false);
        showOrHidePlayNextLand(false);
    }

    public void renderLandscape() {
        // The full-screen icon switches to its exit image here even though the button is hidden
        // just below.
        setFullScreenIcon(AppResources.drawable.ic_video_fullscreen_exit);
        playButton.setPadding(DisplayTimeUtils.d2p(getResources(), 24), 0, DisplayTimeUtils.d2p(getResources(), 24), 0);
        nextLandButton.setPadding(DisplayTimeUtils.d2p(getResources(), 17), 0, DisplayTimeUtils.d2p(getResources(), 36), 0);
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), AppResources.drawable.icon_video_play_thumb_land));

        fullScreenButton.setVisibility(GONE);
        // With the full-screen button gone, the total time anchors to the choose item, which is
        // aligned to the parent's right edge.
        placeTotalTimeLeftOf(AppResources.id.choose_item);
        // ARGB colour: black at alpha 0x4c (76 of 255, about 30% opaque).
        setBackgroundColor(0x4c000000);
        showOrHideChooseItem(true);
        showOrHidePlayNextLand(true);
        setHeightDp(landscapeHeightDp);
    }

    public void renderDuration(int duration) {
        setTimeText(this.totalTimeView, duration);
        // The seek bar's maximum equals the duration, so progress values must use the same unit as
        // duration.
        this.seekBar.setMax(duration);
    }

    public void setDuration(long d){
        setTimeText(this.totalTimeView, d);
    }

    /**
     * Both values are cast to int for the seek bar, so anything above Integer.MAX_VALUE is
     * truncated there, while the labels still show the full long value.
     */
    public void renderProgress(long second, long duration) {
        setTimeText(this.currentTimeView, second);
        setTimeText(this.totalTimeView, duration);

        seekBar.setMax((int) duration);
        seekBar.setProgress((int) second);
    }

    public void renderProgressForOnProgressChange(long second) {
        // Updates only the current-time label and leaves the seek bar's position as it is.
        setTimeText(this.currentTimeView, second);
    }

    public void renderSecondProgress(long second) {
        seekBar.setSecondaryProgress((int) second);
    }

    /////////////////////////// Setup UI Events //////////////////////////
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The bar itself gets no listener; its four buttons share the one passed in.
        this.playButton.setOnClickListener(listener);
        this.fullScreenButton.setOnClickListener(listener);
        this.nextLandButton.setOnClickListener(listener);
        this.chooseItemView.setOnClickListener(listener);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
    ///////////////////////////////////////////////////////////////////////

    public void setPlayNextLandEnable(boolean on) {
        nextLandButton.setImageResource(on ? AppResources.drawable.ic_video_next : AppResources.drawable.ic_video_next_disable);
        nextLandButton.setEnabled(on);
    }

    public void setPlayIcon(int res) {
        playButton.setImageResource(res);
    }

    public void setFullScreenIcon(int res) {
        fullScreenButton.setImageResource(res);
    }

    public void setChooseItemEnable(boolean on) {
        this.chooseItemView.setEnabled(on);
        // Alpha follows the enabled state just set: 1.0 when enabled, 0.3 when disabled.
        ViewHelper.setAlpha(this.chooseItemView, this.chooseItemView.isEnabled() ? 1.0f : 0.3f);
    }

    public void showOrHideChooseItem(boolean on) {
        if (on) {
            this.chooseItemView.setVisibility(VISIBLE);
        } else {
            this.chooseItemView.setVisibility(GONE);
        }
    }

    ////////////////////////////////// Private //////////////////////////////////
    private void setTimeText(TextView tv, long second) {
        tv.setText(DisplayTimeUtils.length2Time(second));
    }

    private void placeTotalTimeLeftOf(int resId) {
        // Builds new params on each call, so the previous LEFT_OF anchor is dropped rather than
        // kept alongside the new one.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.LEFT_OF, resId);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // 8dp gap between the total time and the view it is anchored to.
        lp.rightMargin = DisplayTimeUtils.d2p(getResources(), 8);
        this.totalTimeView.setLayoutParams(lp);
    }

    private void createChooseItemView() {
        this.chooseItemView = new TextView(getContext());
        // The id lets placeTotalTimeLeftOf point the total-time label at this view with LEFT_OF.
        this.chooseItemView.setId(AppResources.id.choose_item);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        this.chooseItemView.setPadding(DisplayTimeUtils.d2p(getResources(), 22), 0,
            DisplayTimeUtils.d2p(getResources(), 24), 0);
        this.chooseItemView.setGravity(Gravity.CENTER);
        this.chooseItemView.setText("选集");
        this.chooseItemView.setTextColor(Color.WHITE);
        this.chooseItemView.setLayoutParams(lp);
        // Starts hidden; only renderLandscape shows it.
        this.chooseItemView.setVisibility(GONE);
        this.addView(this.chooseItemView);
    }

    private void setHeightDp(int heightDp) {
        int height = DensityUtils.dipToPixels(getResources(), heightDp);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Assigns the new height in place; nothing else here re-applies the params.
        lp.height = height;
    }

}
