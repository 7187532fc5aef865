/*
 * Stacks a full-size VideoPlayView and a VideoShot screenshot in one layout, both hidden at first,
 * and playVideo shows the player while hiding the screenshot. Playback control, listener wiring
 * and play-time recording pass straight through to the VideoPlayView. The screenshot layer only
 * holds the last bitmap given to it.
 */
package com.nordaza.ads.instreamad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.instreamad.core.InStreamController;
import com.nordaza.ads.instreamad.listener.VideoClickListener;
import com.nordaza.ads.video.widget.VideoShot;

public class ShowAdView extends RelativeLayout {

	private VideoPlayView playView = null;

	private VideoShot screenshotView = null;

	private Bitmap videoPicture = null;

	private Context context = null;

	public ShowAdView(Context context) {
		super(context);
		this.context = context;
		setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.initViews();
	}

	private void initViews() {
		// 初始化视频播放器
		playView = new VideoPlayView(context);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(playView, lp);
		// Hidden until playVideo swaps it in for the screenshot.
		playView.setVisibility(View.INVISIBLE);

		// 初始化视频截图
		screenshotView = new VideoShot(context);
		RelativeLayout.LayoutParams screenshotLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The same as the one-argument addRule above.
		screenshotLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		this.addView(screenshotView, screenshotLp);
		// GONE rather than INVISIBLE, so it takes no layout space while the player is shown.
		screenshotView.setVisibility(View.GONE);
	}

	public VideoPlayView getVideoPlayView() {
		return playView;
	}

	public void playVideo(String videoUrl) {
		Logger2.log("开始播放视频" + videoUrl);

		playView.playVideo(videoUrl);

		playView.setVisibility(View.VISIBLE);
		screenshotView.setVisibility(View.GONE);
	}

	/**
	 * The controller receives both playback errors and completion from the inner video view.
	 */
	public void setListeners(InStreamController controller) {
		playView.setOnErrorListener(controller);
		playView.setOnCompleteListener(controller);
	}

	/**
	 * Touch-down, preparation and seek-resume handling in the player all depend on this listener
	 * being set.
	 */
	public void setVideoViewClickListener(VideoClickListener l) {
		this.playView.setVideoViewClickListener(l);
	}

	public void hideProgress() {
		playView.hideProgress();
	}

	public void startVideo() {
		playView.startVideo();
	}

	public void pauseVideo() {
		playView.pauseVideo();
	}

	public Bitmap getVideoPicture() {
		return videoPicture;
	}

	public void setVideoPicture(Bitmap videoPicture) {
		// A null bitmap is ignored, keeping the previous picture and drawable.
		if (videoPicture != null) {
			this.videoPicture = videoPicture;
			BitmapDrawable drawable = new BitmapDrawable(
					context.getResources(), videoPicture);

			screenshotView.setImageDrawable(drawable);
		}
	}

	public void recordPlayTime() {
		// Passing 0 makes the player read the current playback position.
		playView.recordPlayTime(0);
	}

}
