/*
 * Player surface with overlays: a TextureView inside an AspectRatioFrameLayout, with loading,
 * logo, error and gesture-tip views inflated on top and a lock button built in code. Callers drive
 * it through show/hide and render methods that each forward to one overlay, so each overlay keeps
 * its own state. Video size changes flow from onVideoSizeChanged into the frame's aspect ratio
 * and, for wide videos, into a scale-and-translate matrix on the TextureView. Lock state is kept
 * in isLock and the button icon. lockEnabled decides whether the button may be shown at all, and
 * localFile decides whether download speed is displayed.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;

/**
 * 播放控制面板，包括loading，logo，error,手势
 *
 */
public class VideoPlayView extends BaseControlView {

    private static final String TAG = "VideoPlayView";

    private VideoLoadingView loadingView;
    private VideoWithLogoView videoLogoView;
    private VideoErrorView errorView;

    private VideoGestureTip gestureTip;

    private ImageButton lockButton;

    private AspectRatioFrameLayout aspectRatioLayout;
    private TextureView textureView;

    private boolean isLock;

    /**
     * When false, showOrHideLock hides the button whatever visibility is asked for.
     */
    private boolean lockEnabled;

    /**
     * Passed to both speed renderers; VideoWithLogoView hides its speed text when this is true.
     */
    private boolean localFile;

    /**
     * Read once in initView, so a later change in display metrics is not picked up here.
     */
    private int screenHeight;
    
    /**
     * 获取logo视图，使用时注意visibility
     */
    public VideoWithLogoView getVideoWithLogoView() {
    	return videoLogoView;
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_video_play, this);
        loadingView = (VideoLoadingView) findViewById(R.id.view_loading);
        videoLogoView = (VideoWithLogoView) findViewById(R.id.view_logo);
        errorView = (VideoErrorView) findViewById(R.id.view_error);

        gestureTip = (VideoGestureTip) findViewById(R.id.view_gesture_tip);
        aspectRatioLayout = (AspectRatioFrameLayout) findViewById(R.id.view_aspect_ratio);
        textureView = (TextureView) findViewById(R.id.surface_view);

        initLockButton();
        lockEnabled = true;
        localFile = false;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }
    
    public void adjustForLesson() {
    	videoLogoView.adjustForLesson();
    }

    public boolean isLocalFile(){
    	return localFile;
    }
    public void setLocalFile(boolean localFile){
    	this.localFile = localFile;
    }


    // ///////////////////////////////////////////////////////////////////////
    //
    // Basic Logo
    //
    // ///////////////////////////////////////////////////////////////////////


    public void renderLogoEnd(){
    	// Each logo render method sets the content first and then makes the view visible.
    	videoLogoView.renderLogoEnd();
    	videoLogoView.setVisibility(VISIBLE);
    }

    public void renderLogoStart(){
    	videoLogoView.renderLogoStart();
    	videoLogoView.setVisibility(VISIBLE);
    }

    public void renderLogoStartWithoutLoading(){
    	videoLogoView.renderLogoStartWithoutLoading();
    	videoLogoView.setVisibility(VISIBLE);
    }

    // ///////////////////////////////////////////////////////////////////////
    //
    // Error View
    //
    // ///////////////////////////////////////////////////////////////////////


    /**
     * 显示异常提醒界面
     */
    public void showErrorView(boolean stop, boolean enable) {
        // The error view is made visible before its mode is set from stop and enable.
        showOrHideErrorView(true);
        errorView.setDecodeException(stop, enable);
    }

    public void showOrHideErrorViewSwitchPlayerTip(boolean isShow){
    	errorView.showOrHideSwitchPlayerTip(isShow);
    }

    public void showOrHideErrorView(boolean isShow){
    	UiUtils.showOrHideView(errorView, isShow);
    }

    public void showOrHideLoadingView(boolean isShow){
    	UiUtils.showOrHideView(loadingView, isShow);
    }

    public void showOrHideLogoView(boolean isShow){
    	UiUtils.showOrHideView(videoLogoView, isShow);
    }

    
    public void setLockEnable(boolean enable){
    	// Only stored; it takes effect on the next showOrHideLock call.
    	this.lockEnabled = enable;
    }

    /**
     * 显示或者隐藏锁定按钮
     */
	public void showOrHideLock(int visibility) {
		if (lockEnabled) {
			lockButton.setVisibility(visibility);
		} else {
			lockButton.setVisibility(View.GONE);
		}
	}

    // ///////////////////////////////////////////////////////////////////////
    //
    // Loading Speed
    //
    // ///////////////////////////////////////////////////////////////////////

    public void renderSpeed(long speed) {
        // The logo view and the loading view both get the same speed, so whichever is visible
        // shows it.
        videoLogoView.renderSpeed(speed, localFile);
        loadingView.render(speed, localFile);
    }

    // ///////////////////////////////////////////////////////////////////////
    //
    // gesture
    //
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 显示提示
     */
    public void showGestureTip(CharSequence txt, int resId) {
        // Orientation is set up only when the tip goes from GONE to visible; updates while it is
        // already showing skip that step.
        if (View.GONE == gestureTip.getVisibility()) {
            gestureTip.renderOrientation();
        }
        gestureTip.render(txt, resId);
        gestureTip.setVisibility(View.VISIBLE);
    }

    public void showGestureTip(int per, int level, String suffix,
			int res) {
		if (View.GONE == gestureTip.getVisibility())
			gestureTip.renderOrientation();
		gestureTip.renderProgress(per, level, suffix, res);
		gestureTip.setVisibility(View.VISIBLE);
	}

    public void hideGestureTip() {
        gestureTip.setVisibility(GONE);
    }

    public boolean existLogoView() {
        return videoLogoView.getVisibility() == View.VISIBLE;
    }
    
    /**
     * 设置是否锁定，并切换锁定按钮图标
     */
    public void setLock(boolean isLock) {
        // Only the flag and the icon change; lockButton's tag keeps the false set in
        // initLockButton.
        this.isLock = isLock;
        if (isLock) {
			lockButton.setImageResource(R.drawable.selector_video_locked);
		} else {
			lockButton.setImageResource(R.drawable.selector_video_unlock);
		}
    }
    
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Routes clicks from the lock button and the logo's back button to one listener instead of
        // to this view. The lock button carries R.id.btn_lock so the two can be told apart.
        lockButton.setOnClickListener(listener);
        videoLogoView.getBack().setOnClickListener(listener);
    }

    /**
     * 设置VideoErrorView的delegate
     */
    public void setVideoErrorViewDelegate(VideoErrorView.VideoErrorListener delegate) {
        errorView.setDelegate(delegate);
    }
    
    public boolean isLock() {
        return isLock;
    }


    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Display aspect ratio is width times pixel aspect divided by height, or 1 when height is
        // zero; 1920x1080 with square pixels gives about 1.778. The rotation argument is not used.
        float videoAspectRatio = (height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        aspectRatioLayout.setAspectRatio(videoAspectRatio);
        // Uses the view's current width and height, so it only makes sense after layout.
        adjustVideoTransform(width, height);
    }

    public TextureView getTextureView(){
        return textureView;
    }

    private void initLockButton() {
        //添加锁定按钮
        lockButton = new ImageButton(getContext());
        lockButton.setId(R.id.btn_lock);
        // setBackground exists from API 16 (Jelly Bean); older releases need
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            lockButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            lockButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        lockButton.setImageResource(R.drawable.selector_video_unlock);
        lockButton.setTag(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // The same 20dp value pads the button, which enlarges its touch area, and sets its left
        // margin.
        int margin = DensityUtil.dp2px(20);

        lockButton.setPadding(margin, margin, margin, margin);
        layoutParams.setMargins(margin, 0, 0, 0);

        lockButton.setLayoutParams(layoutParams);
        lockButton.setVisibility(View.GONE);
        // Added after the inflated layout, so it draws above the other children. It starts GONE
        // until showOrHideLock shows it.
        addView(lockButton);
    }


    private void adjustVideoTransform(int videoWidth, int videoHeight){
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // The transform is applied only when the video is wider, in pixels, than the screen
        // height; otherwise the TextureView keeps the layout's fit.
        if(screenHeight < videoWidth){
            int diffHeight = DensityUtil.dp2px(1);
            // One dp is taken off the available height before fitting.
            viewHeight = viewHeight - diffHeight;

            int newViewWidth, newViewHeight;
            double viewRatio = (double) videoHeight / (double) videoWidth;
            // Letterbox fit: take a 1080-wide view with 605 usable height and a 1920x1080 video.
            // The ratio 0.5625 gives 607 at full width, which is over 605, so the height is kept,
            // the width becomes 1075, xoff is 2 and yoff is 0.
            if (viewHeight > (int) (viewWidth * viewRatio)) {
                newViewWidth = viewWidth;
                newViewHeight = (int) (viewWidth * viewRatio);
            } else {
                newViewWidth = (int) (viewHeight / viewRatio);
                newViewHeight = viewHeight;
            }

            int xoff = (viewWidth - newViewWidth) / 2;
            int yoff = (viewHeight - newViewHeight) / 2;
            Log.v(TAG, "video=" + videoWidth + "x" + videoHeight +
                    " view=" + viewWidth + "x" + viewHeight +
                    " newView=" + newViewWidth + "x" + newViewHeight +
                    " off=" + xoff + "," + yoff);

            Matrix txform = new Matrix();
            textureView.getTransform(txform);
            // Scales the content relative to the view's own size, then shifts it by the offsets to
            // centre it.
            txform.setScale((float) newViewWidth / viewWidth, (float) newViewHeight / viewHeight);
            txform.postTranslate(xoff, yoff);
            textureView.setTransform(txform);
        }
    }
}
