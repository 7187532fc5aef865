/*
 * Builds the ad's player screen: a video view inset 16 px with a fixed id that the optional
 * overlays align against. These are a details label at bottom right, a countdown ring at top right
 * and a corner ad image. Static flags on InStreamAdService decide which overlays are created. The
 * view is its own prepared, seek-complete and touch listener and forwards touch-down and
 * preparation to the VideoClickListener, which must be set before preparation for the countdown to
 * start. Pausing saves the position and sets pendingSeek; startVideo seeks back and onSeekComplete
 * resumes playback and the countdown.
 */
package com.nordaza.ads.instreamad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.ads.model.PlayStats;
import com.nordaza.ads.data.VideoAdBean;
import com.nordaza.ads.commonlib.util.BitmapUtils;
import com.nordaza.ads.commonlib.util.FileUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.instreamad.InStreamAdService;
import com.nordaza.ads.instreamad.listener.VideoClickListener;
import com.nordaza.ads.video.core.SFVideoView;
import com.nordaza.ads.video.widget.BiddingXImageView;

public class VideoPlayView extends RelativeLayout implements
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		View.OnTouchListener {

	/**
	 * Base countdown size in dp; the ring is laid out at defaultSize + 5 dp square.
	 */
	private final float defaultSize = 23f;

	private Context context = null;

	/**
	 * Playback position in ms saved by pauseVideo and restored by startVideo; reset to 0 for each
	 * new video.
	 */
	private int savedPosition = 0;

	/**
	 * Set by a successful pause so the next seek completion restarts playback; other seeks leave
	 * the video paused.
	 */
	private boolean pendingSeek = false;

	private SFVideoView videoView = null;

	private TextView detailText = null;

	private RoundProgressBar progressBar = null;

	private BiddingXImageView adImage = null;

	private VideoClickListener clickListener = null;

	public VideoPlayView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		initVideoView();

		if (InStreamAdService.showDetailText) {
			initDetailText();
		}

		if (InStreamAdService.showProgressBar) {
			initProgressBar();
		}

		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void initVideoView() {
		videoView = new SFVideoView(context);
		// The overlays and the ad image use this id in their alignment rules, so it must stay in
		// step with them.
		videoView.setId(10000502); // defaultVideoPlayerId
		// videoview需要增加居中显示
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		int padding = 16;
		lp.setMargins(padding, padding, padding, padding);

		this.addView(videoView, lp);
		// Touches on the video reach onTouch, which reports only touch-down.
		videoView.setOnTouchListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setZOrderMediaOverlay(true);
	}

	private void initDetailText() {

		int padding = 16;

		// 查看详情
		detailText = new TextView(context);
		detailText.setText("查看详情");
		detailText.setTextColor(Color.WHITE);
		detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		detailText.setPadding(padding, padding, padding, padding);
		// setFlags replaces any flags already set on the paint.
		detailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 定义addView 的布局
		LayoutParams commentLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commentLp.addRule(RelativeLayout.ALIGN_RIGHT, 10000502);
		commentLp.addRule(RelativeLayout.ALIGN_BOTTOM, 10000502);
		commentLp.bottomMargin = commentLp.rightMargin = AdUtils.dp2px(context, 8.0f);
		this.addView(detailText, commentLp);

	}

	private void initProgressBar() {
		// 进度条
		progressBar = new RoundProgressBar(context);
		LayoutParams barLp = new LayoutParams(
				com.nordaza.ads.commonlib.util.AdUtils.dp2px(context, defaultSize + 5), 
				com.nordaza.ads.commonlib.util.AdUtils.dp2px(context, defaultSize + 5));
		barLp.addRule(RelativeLayout.ALIGN_RIGHT, 10000502);
		barLp.addRule(RelativeLayout.ALIGN_TOP, 10000502);

		barLp.topMargin = barLp.rightMargin = com.nordaza.ads.commonlib.util.AdUtils
				.dp2px(context, 8.0f);

		this.addView(progressBar, barLp);
		// Touching the countdown ring also counts as a touch-down.
		progressBar.setOnTouchListener(this);
	}

	private void showAdImage(Context context, VideoAdBean videoAdBean){


		// 显示广告图片，位置 9 表示不显示
		if(videoAdBean != null && videoAdBean.position != 9
				&& !TextUtils.isEmpty(videoAdBean.url)){
			// A reused image gets the new bitmap but keeps the corner chosen when it was first
			// created.
			if(adImage != null){
				String url = videoAdBean.url;
				final Uri uri = Uri.parse(url);
				// The image is read from the shared cache directory under the hash of the URL path
				// plus .png, so it must already be stored there under that name.
				int hashcode = uri.getPath().hashCode();
				String imgName = hashcode+".png";

				Bitmap bmp = BitmapUtils.loadBitmap(this.context, FileUtils.getDirPath(), imgName);
				adImage.setImageBitmap(bmp);
				adImage.setVisibility(View.VISIBLE);
			}else{
				adImage = new BiddingXImageView(context);

				int maxWidth = AdUtils.dp2px(context, 46);
				int maxHeight = AdUtils.dp2px(context, 16);

				RelativeLayout.LayoutParams layoutParams = 
						new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				adImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				adImage.setMaxWidth(maxWidth);
				adImage.setMaxHeight(maxHeight);
				adImage.setAdjustViewBounds(true);


				// Positions 0 to 3 each pick a corner of the video; any other value adds no
				// alignment, leaving the image at this layout's top left.
				if(videoAdBean.position == 2){
					// 左下
					layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,10000502);
					layoutParams.addRule(RelativeLayout.ALIGN_LEFT,10000502);
				}else if(videoAdBean.position == 3){
					// 左上
					layoutParams.addRule(RelativeLayout.ALIGN_TOP,10000502);
					layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 10000502);
				}else if(videoAdBean.position == 0){
					// 右上
					layoutParams.addRule(RelativeLayout.ALIGN_TOP,10000502);
					layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10000502);
				}else if(videoAdBean.position == 1){
					// 右下
					layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,10000502);
					layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10000502);
				}

				layoutParams.leftMargin = 0;
				layoutParams.bottomMargin = 0;

				if(videoAdBean != null){
					String url = videoAdBean.url;
					final Uri uri = Uri.parse(url);
					int hashcode = uri.getPath().hashCode();
					String imgName = hashcode+".png";
					Bitmap bmp = BitmapUtils.loadBitmap(this.context, FileUtils.getDirPath(), imgName);
					adImage.setImageBitmap(bmp);
				}

				// These params replace the plain ones set on the image above.
				this.addView(adImage, layoutParams);

				if(videoAdBean.position != 9){
					adImage.setVisibility(View.VISIBLE);
				}
			}
		}else if(adImage != null){
			adImage.setVisibility(View.GONE);
		}


	}

	public void setVideoAdBean(VideoAdBean videoAdBean){
		this.showAdImage(context, videoAdBean);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (clickListener != null) {
				clickListener.onTouchDown();
			}
		}
		// Returning false leaves the event to the touched view's own handling.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (clickListener != null) {
			// Without a click listener neither the seek listener nor the countdown is set up.
			mp.setOnSeekCompleteListener(this);
			Logger2.log("onPrepared ");
			clickListener.onPrepared();
			startProgress();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Logger2.log("onSeekComplete ");
		if (pendingSeek) {
			pendingSeek = false;
			videoView.start();
			startProgress();
		}
	}

	public void recordPlayTime(int tickTime) {
		// 0 means read the current position; example: 12345 ms is stored as 12 seconds.
		if (tickTime == 0) {
			tickTime = videoView.getCurrentPosition();
		}
		Logger2.log("Duration : " + videoView.getDuration());

		PlayStats.playTime = tickTime/1000;
		Logger2.log("gPlayTime : " + PlayStats.playTime);
	}

	/**
	 * 启动倒数计时
	 */
	public void startProgress() {
		if (progressBar != null) {

			// Both values are in ms, matching the ring's 1000-per-tick countdown; a duration of 0
			// or less schedules no timer.
			progressBar.start(videoView.getCurrentPosition(), getVideoDuration());

			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void stopProgress() {
		if (progressBar != null) {
			progressBar.stop();
		}
	}

	public void setOnCompleteListener(MediaPlayer.OnCompletionListener l) {
		videoView.setOnCompletionListener(l);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		videoView.setOnErrorListener(l);
	}

	public void setVideoViewClickListener(VideoClickListener l) {
		this.clickListener = l;

	}

	private int getVideoDuration() {
		return videoView.getDuration();
	}

	public void playVideo(String videoPath) {
		videoView.setVideoPath(videoPath);

		savedPosition = 0;

		videoView.start();
		// Seeds the recorded play time; recordPlayTime later replaces it with the elapsed seconds.
		PlayStats.playTime = 15;
	}

	public void startVideo() {
		Logger2.log("startVideo " + savedPosition);
		// Playback resumes in onSeekComplete only if a pause set pendingSeek.
		videoView.seekTo(savedPosition);
	}

	public void pauseVideo() {
		try {
			int temp = videoView.getCurrentPosition();
			Logger2.log("pauseVideo temp" + temp);
			// At position 0 nothing is saved or paused, and pendingSeek stays false.
			if (temp > 0) {
				savedPosition = videoView.getCurrentPosition();
				Logger2.log("pauseVideo " + savedPosition);
				videoView.pause();
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				stopProgress();
				pendingSeek = true;
			}
		} catch (Exception e) {
			Logger2.log(e.toString());
		}

	}

	public void hideProgress() {
		try {
			// When no progress bar was created this throws, and the exception is only logged.
			progressBar.setVisibility(View.INVISIBLE);
			stopProgress();
		} catch (Exception e) {
			Logger2.log(e.toString());
		}
	}

	public void release() {
		// Only the countdown timer is stopped; the video view is left as it is.
		stopProgress();
	}
}
