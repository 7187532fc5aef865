/*
 * Builds an ad video player as a RelativeLayout: a full-size VideoView covered by overlay controls
 * (close, scale, download, sound, a hint text beside a round progress bar, and an optional logo
 * image). The controls are placed by numeric view ids and shown or hidden as playback changes.
 * Touches and clicks are forwarded to a VideoClickListener. Preparation, and each seek that
 * completes after pauseVideo, starts a one-second Timer that checks the ad's skip rules and pushes
 * hint text to the UI thread. The pause and end paths record played seconds in PlayStats.playTime
 * and stop the progress bar and timer, while switchToMiniLayout and switchToFullLayout rebuild the
 * bottom controls from miniMode and downloadState.
 */
package com.nordaza.ads.video.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordaza.ads.model.PlayStats;
import com.nordaza.ads.model.VideoAdBean;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.BitmapUtils;
import com.nordaza.ads.commonlib.util.FileUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.video.api.VideoAdService;
import com.nordaza.ads.video.widget.BiddingXImageView;
import com.nordaza.ads.video.widget.DownloadButton;
import com.nordaza.ads.video.widget.RoundProgressBar;
import com.nordaza.ads.video.widget.ScaleButton;
import com.nordaza.ads.video.widget.SoundWidget;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayWindow extends RelativeLayout implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener, View.OnClickListener, View.OnTouchListener {

  /**
   * View ids that onClick switches on and that LEFT_OF rules refer to; they must stay distinct
   * within this layout.
   */
  private final int videoViewId = 1;
  private final int hintViewId = 2;
  private final int scaleButtonId = 3;
  private final int downloadButtonId = 4;
  private final int progressBarId = 85;
  private final int soundWidgetId = 6;
  private final int closeButtonId = 1001;
  private final int bidImageId = 7;
  private final float defaultRatio = 8.0f;
  private VideoView videoView = null;
  private SoundWidget soundWidget = null;
  private ScaleButton scaleButton = null;
  private DownloadButton downloadButton = null;
  private TextView hintView = null;
  private RoundProgressBar progressBar = null;
  private ImageView closeView = null;
  private BiddingXImageView bidImageView = null;

  private final float soundIconSize = 23.0f;

  /**
   * Read by the init methods at call time, so it must be set before views are rebuilt for a new
   * placement.
   */
  private boolean miniMode = false;

  /**
   * Holds 0 while the download button is shown and 4 after hideDownloadButton; layout rebuilds
   * read it to keep the button gone and to anchor the sound widget.
   */
  private int downloadState = 0;

  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private VideoClickListener clickListener = null;

  /**
   * Static, so every instance shares one value; the timer thread writes it and updateHintText
   * copies it into hintView on the UI thread.
   */
  private static String hintText = "";

  /**
   * pauseVideo sets pendingResume so that the next onSeekComplete restarts playback; savedPosition
   * is the paused position in milliseconds, and playVideo resets it to 0.
   */
  private boolean pendingResume = false;
  private int savedPosition = 0;

  private VideoAdBean adBean = null;
  /**
   * Replaced by startTimer and cleared by cancelTimer.
   */
  Timer timer = null;
  TimerTask timerTask = null;
  private Context context;

  /**
   * The close button exists only when VideoAdService.isCloseVideoEnable is set, so closeView can
   * be null and every use checks it; the other controls start invisible until showControls or a
   * layout switch reveals them.
   */
  public VideoPlayWindow(Context context) {
    super(context);
    this.context = context;
    initVideoView(context);
    if (VideoAdService.isCloseVideoEnable) {
      initCloseButton(context);
    }
    initScaleButton(context);
    if (scaleButton != null) {
      scaleButton.setVisibility(View.INVISIBLE);
    }
    initDownloadButton(context);
    if (downloadButton != null) {
      downloadButton.setVisibility(View.INVISIBLE);
    }
    initHintView(context);
    // progressBar is created inside initHintView, so it is hidden right after that call.
    if (progressBar != null) {
      progressBar.setVisibility(View.INVISIBLE);
    }
    initSoundWidget(context);
    if (soundWidget != null) {
      soundWidget.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Fills the parent and is added first, so every later control draws over it; this instance
   * receives its touch and prepared callbacks.
   */
  private void initVideoView(Context context) {
    videoView = new SFVideoView(context);
    videoView.setId(videoViewId);
    RelativeLayout.LayoutParams videoParams =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    addView(videoView, videoParams);

    videoView.setOnTouchListener(this);
    videoView.setOnPreparedListener(this);
  }

  /**
   * Puts a square icon at the bottom. In mini mode it sits 16dp left of the download button while
   * downloadState is 0, or 8dp from the right edge otherwise; in full mode it is GONE.
   */
  private void initSoundWidget(Context context) {
    soundWidget = new SoundWidget(context);
    soundWidget.setId(soundWidgetId);
    int soundSize = dpToPx(context, soundIconSize);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(soundSize, soundSize);
    // The RelativeLayout params passed to addView below replace these.
    soundWidget.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    soundWidget.setMaxHeight(soundSize);
    soundWidget.setMaxWidth(soundSize);
    soundWidget.setScaleType(ImageView.ScaleType.CENTER_CROP);
    soundWidget.setAdjustViewBounds(true);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    if (miniMode) {
      if (downloadState == 0) {
        params.addRule(RelativeLayout.LEFT_OF, downloadButtonId);
        params.rightMargin = dpToPx(context, 16);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = dpToPx(context, 8);
      }
    } else {
      soundWidget.setVisibility(View.GONE);
    }
    params.bottomMargin = dpToPx(context, 8);
    addView(soundWidget, params);
  }

  /**
   * A 39dp touch square at the top-left holds an icon capped at 19dp inside 10dp padding (19 + 2 ×
   * 10 = 39); it starts invisible and its clicks go to onClick.
   */
  private void initCloseButton(Context context) {
    closeView = new ImageView(context);
    closeView.setId(closeButtonId);
    Bitmap bm = BitmapUtils.loadAssetBitmap(context, "v_close.png");
    closeView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    int padding = dpToPx(context, 10);
    closeView.setPadding(padding, padding, padding, padding);
    closeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    closeView.setAdjustViewBounds(true);
    closeView.setVisibility(View.INVISIBLE);
    closeView.setImageBitmap(bm);
    int maxSize = dpToPx(context, 19);
    closeView.setMaxHeight(maxSize);
    closeView.setMaxWidth(maxSize);
    int sizeToScreen = dpToPx(context, 39);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeToScreen, sizeToScreen);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    addView(closeView, params);
    closeView.setOnClickListener(this);
  }

  /**
   * Mini mode places it 16dp left of the sound widget with the mini icon; full mode places it 8dp
   * from the bottom-right with the regular icon.
   */
  private void initScaleButton(Context context) {
    scaleButton = new ScaleButton(context);
    scaleButton.setId(scaleButtonId);
    int scaleSize = dpToPx(context, soundIconSize);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaleSize, scaleSize);
    scaleButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    scaleButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
    scaleButton.setAdjustViewBounds(true);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.bottomMargin = dpToPx(context, 8);
    if (miniMode) {
      params.addRule(RelativeLayout.LEFT_OF, soundWidgetId);
      params.rightMargin = dpToPx(context, 16);
      scaleButton.setImageBitmap(BitmapUtils.loadAssetBitmap(this.context, "v_scalemini.png"));
    } else {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.rightMargin = dpToPx(context, 8);
      scaleButton.setImageBitmap(BitmapUtils.loadAssetBitmap(this.context, "v_scale.png"));
    }
    addView(scaleButton, params);
    scaleButton.setOnClickListener(this);
  }

  /**
   * Shows the ad's logo from the cache directory, stored under the hash of the logo URL path plus
   * .png. It returns early with no adBean, with logoPosition 9, or with an empty logoUrl. An
   * existing view only gets the new bitmap; otherwise a view capped at 46x16dp is built and
   * anchored by logoPosition, where any other value adds no rule and leaves it top-left.
   */
  private void initBidImage(Context context) {
    if (adBean == null) {
      return;
    }
    if (adBean.logoPosition == 9 || TextUtils.isEmpty(adBean.logoUrl)) {
      return;
    }

    if (bidImageView != null) {
      // String.hashCode can be negative, so a path hashing to -42 gives the file name "-42.png".
      String fileHash = Uri.parse(adBean.logoUrl).getPath().hashCode() + ".png";
      Bitmap image = BitmapUtils.loadFileBitmap(this.context, FileUtils.getCacheDirectory(), fileHash);

      bidImageView.setImageBitmap(image);
      bidImageView.setVisibility(View.VISIBLE);
    } else {
      bidImageView = new BiddingXImageView(context);
      bidImageView.setId(bidImageId);

      int floatViewMaxWidth = dpToPx(context, 46);
      int floatViewMaxHeight = dpToPx(context, 16);

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT);

      bidImageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT));
      bidImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      bidImageView.setMaxWidth(floatViewMaxWidth);
      bidImageView.setMaxHeight(floatViewMaxHeight);
      bidImageView.setAdjustViewBounds(true);

      if (adBean.logoPosition == 2) { // left bottom
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      } else if (adBean.logoPosition == 3) { // left top
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      } else if (adBean.logoPosition == 0) { // right top
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      } else if (adBean.logoPosition == 1) { // right bottom
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      }
      params.leftMargin = dpToPx(context, 0);
      params.bottomMargin = dpToPx(context, 0);
      if (adBean != null) {
        String fileHash = Uri.parse(adBean.logoUrl).getPath().hashCode() + ".png";
        Bitmap image = BitmapUtils.loadFileBitmap(this.context, FileUtils.getCacheDirectory(), fileHash);
        bidImageView.setImageBitmap(image);
      }
      addView(bidImageView, params);
      if (adBean.logoPosition != 9) {
        bidImageView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Full mode anchors it bottom-left with an 8dp margin; mini mode anchors it bottom-right, and
   * the sound widget then lays itself out to its left.
   */
  private void initDownloadButton(Context context) {
    downloadButton = new DownloadButton(context);
    downloadButton.setId(downloadButtonId);
    int downloadSize = AdUtils.dpToPx(context, soundIconSize);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(downloadSize, downloadSize);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.bottomMargin = dpToPx(context, 8);
    if (miniMode) {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.rightMargin = dpToPx(context, 8);
    } else {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.leftMargin = dpToPx(context, 8);
    }
    addView(downloadButton, params);
    downloadButton.setOnClickListener(this);
  }

  /**
   * Pins a horizontal LinearLayout to the top-right, holding the hint text next to a 28dp round
   * progress bar.
   */
  private void initHintView(Context context) {
    LinearLayout linearLayout = new LinearLayout(context);
    hintView = new TextView(context);
    hintView.setTextColor(Color.WHITE);
    hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    int hintPadding = dpToPx(context, 4);
    hintView.setPadding(hintPadding, hintPadding, hintPadding, hintPadding);
    hintView.setId(hintViewId);
    LinearLayout.LayoutParams hintParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    hintParams.gravity = Gravity.CENTER_VERTICAL;
    hintView.setOnClickListener(this);
    hintParams.topMargin = dpToPx(context, 4);
    hintParams.rightMargin = dpToPx(context, 4);
    linearLayout.addView(hintView, hintParams);

    LinearLayout.LayoutParams progressParams =
        new LinearLayout.LayoutParams(AdUtils.dpToPx(context, 28), AdUtils.dpToPx(context, 28));
    progressBar = new RoundProgressBar(context);
    progressBar.setId(progressBarId);
    linearLayout.addView(progressBar, progressParams);

    RelativeLayout.LayoutParams paramsForLinearLayout =
        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    paramsForLinearLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    paramsForLinearLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    // Set after the bar was added; the bar keeps this same params object, so the 8dp margins apply
    // on the next layout.
    progressParams.topMargin = progressParams.rightMargin = dpToPx(context, 8);
    addView(linearLayout, paramsForLinearLayout);
  }

  /**
   * Resetting savedPosition lets showControls start the progress bar; PlayStats.playTime is preset
   * to 15 seconds until saveProgress overwrites it.
   */
  public void playVideo(String localVideoPath) {
    videoView.setVideoPath(localVideoPath);
    savedPosition = 0;
    videoView.start();
    PlayStats.playTime = 15;
  }

  /**
   * Only seeks; onSeekComplete restarts playback if pauseVideo set pendingResume.
   */
  public void resumeVideo() {
    Logger2.log("startVideo " + savedPosition);
    videoView.seekTo(savedPosition);
  }

  public void setOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
    videoView.setOnCompletionListener(listener);
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    videoView.setOnErrorListener(listener);
  }

  /**
   * Leaves the download button and sound widget as they are.
   */
  public void hideControls() {
    if (closeView != null) {
      closeView.setVisibility(View.INVISIBLE);
    }
    hintView.setVisibility(View.INVISIBLE);
    scaleButton.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.INVISIBLE);
  }

  /**
   * Starts the progress bar only when it is not running and no pause position was saved; after a
   * resume, refreshProgress restarts it instead.
   */
  public void showControls() {
    if (closeView != null) {
      closeView.setVisibility(View.VISIBLE);
    }
    hintView.setVisibility(View.VISIBLE);
    hintView.setOnClickListener(this);
    scaleButton.setVisibility(View.VISIBLE);
    if (!progressBar.isRunning() && savedPosition == 0) {
      progressBar.startProgress(videoView.getCurrentPosition(), getVideoDuration());
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Milliseconds left: the duration minus the current position.
   */
  public int getRemainTime() {
    return videoView.getDuration() - videoView.getCurrentPosition();
  }

  private int getVideoDuration() {
    return this.videoView.getDuration();
  }

  /**
   * Integer division truncates before the float conversion, so 2500 ms gives 2.0.
   */
  public float getCurPlayTimeBySeconds() {
    return videoView.getCurrentPosition() / 1000;
  }

  public void setVideoViewClicListener(VideoClickListener listener) {
    clickListener = listener;
  }

  /**
   * Converts dp by display density and truncates: 23dp at density 2.75 is 63.25, giving 63 pixels.
   */
  private int dpToPx(Context context, float dpValue) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources()
        .getDisplayMetrics());
  }

  /**
   * Reports finger-down to the listener and returns false so the VideoView still handles the touch
   * itself.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (clickListener != null) {
        clickListener.onVideoTouched();
      }
    }

    return false;
  }

  /**
   * Pauses only when the position is positive; at 0 the player keeps running and pendingResume
   * stays unset. On pause it keeps the position for resumeVideo, stops the progress bar and timer,
   * and marks the next completed seek to restart playback. Player exceptions are logged, not
   * thrown.
   */
  public void pauseVideo() {
    try {
      int temp = videoView.getCurrentPosition();
      saveProgress(temp);
      Logger2.log("pauseVideo temp" + temp);

      if (temp > 0) {
        savedPosition = videoView.getCurrentPosition();
        Logger2.log("pauseVideo " + savedPosition);
        videoView.pause();

        progressBar.setVisibility(View.INVISIBLE);
        stopProgress();
        cancelTimer();

        pendingResume = true;
      }
    } catch (Exception e) {
      Logger2.log(e.toString());
    }
  }

  public void refreshProgress() {
    if (progressBar != null) {
      progressBar.startProgress(videoView.getCurrentPosition(), getVideoDuration());
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Like pauseVideo but unconditional, and it neither saves a resume position nor sets
   * pendingResume, so a later seek does not restart playback.
   */
  public void pauseAtPosition() {
    try {
      int temp = videoView.getCurrentPosition();
      saveProgress(temp);
      videoView.pause();
      progressBar.setVisibility(View.INVISIBLE);
      stopProgress();
      cancelTimer();
    } catch (Exception e) {
      Logger2.log(e.toString());
    }
  }

  /**
   * Records the full duration as played time, then stops the progress bar and skip timer.
   */
  public void onVideoEnded() {
    try {
      int temp = videoView.getDuration();
      saveProgress(temp);

      progressBar.setVisibility(View.INVISIBLE);
      stopProgress();
      cancelTimer();
    } catch (Exception e) {
      Logger2.log(e.toString());
    }
  }

  /**
   * Stores whole seconds in PlayStats.playTime; a 0 argument is replaced by the current position,
   * so 12999 ms becomes 12.
   */
  public void saveProgress(int time) {
    if (time == 0) {
      time = videoView.getCurrentPosition();
    }
    Logger2.log("Duration : " + videoView.getDuration());
    PlayStats.playTime = time / 1000;
    Logger2.log("gPlayTime : " + PlayStats.playTime);
  }



  /**
   * Does nothing without a listener; ids other than these four are ignored.
   */
  @Override
  public void onClick(View view) {
    if (clickListener != null) {
      switch (view.getId()) {
        case hintViewId:
          clickListener.onHintClicked();
          break;
        case scaleButtonId:
          clickListener.onScaleClicked();
          break;
        case downloadButtonId:
          clickListener.onDownloadClicked();
          break;
        case closeButtonId:
          clickListener.onCloseClicked();
          break;
      }
    }
  }

  /**
   * Without a click listener, neither the seek listener nor the skip timer is set up, so
   * onSeekComplete is never called for this player. Otherwise the timer ticks at once and then
   * every 1000 ms.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    if (clickListener != null) {
      mp.setOnSeekCompleteListener(this);
      Logger2.log("onPrepared ");
      startTimer();
      timer.schedule(timerTask, 0, 1000);
      clickListener.onVideoPrepared();
    }
  }

  /**
   * Tells the sound widget the page is left and stops the progress bar and timer; the VideoView
   * itself is not stopped here.
   */
  public void stopPlayback() {
    if (soundWidget != null) {
      soundWidget.onLeavePage();
    }
    stopProgress();
    cancelTimer();
  }

  /**
   * This method and the three after it forward page and headset events to the sound widget, which
   * may be null.
   */
  public void activateSound() {
    if (soundWidget != null) {
      soundWidget.onEnterPage();
    }
  }

  public void deactivateSound() {
    if (soundWidget != null) {
      soundWidget.onVolumeChanged();
    }
  }

  public void muteSound() {
    if (soundWidget != null) {
      soundWidget.onHeadsetPlugged();
    }
  }

  public void unmuteSound() {
    if (soundWidget != null) {
      soundWidget.onHeadsetUnplugged();
    }
  }

  /**
   * Needed before switchToMiniLayout, which reads adBean.logoUrl; while it is null, each timer
   * tick returns without touching the hint.
   */
  public void setVideoAdBean(VideoAdBean adBean) {
    this.adBean = adBean;
  }

  public boolean hasHintText() {
    return (hintView != null) && !TextUtils.isEmpty(hintView.getText());
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
  }

  public void hideScaleButton() {
    scaleButton.setVisibility(View.GONE);
  }

  /**
   * Sets downloadState to 4 so later rebuilds keep the button hidden; in mini mode it rebuilds the
   * layout so the sound widget moves to the right edge.
   */
  public void hideDownloadButton() {
    downloadButton.setVisibility(View.GONE);

    downloadState = 4;

    if (miniMode) {
      switchToMiniLayout();
    }
  }

  /**
   * Resets downloadState to 0; the sound widget moves back to the button's left only on the next
   * rebuild.
   */
  public void showDownloadButton() {
    downloadButton.setVisibility(View.VISIBLE);
    downloadState = 0;
  }

  public void stopProgress() {
    if (progressBar != null) {
      progressBar.reset();
    }
  }

  /**
   * miniMode is set first because each init method reads it. Each recreated control replaces the
   * old view, removed first so that two views never share an id; the logo view is reused if one
   * exists.
   */
  public void switchToMiniLayout() {
    miniMode = true;
    removeView(downloadButton);
    initDownloadButton(context);

    soundWidget.setVisibility(View.VISIBLE);
    if (!TextUtils.isEmpty(adBean.logoUrl)) {
      initBidImage(context);
    }
    // A newly created download button is visible, so a hidden state has to be reapplied.
    if (downloadButton != null && downloadState == 4) {
      downloadButton.setVisibility(View.GONE);
    }

    removeView(soundWidget);
    initSoundWidget(context);

    removeView(scaleButton);
    initScaleButton(context);
  }

  /**
   * Hides the sound widget and logo, recreates the scale and download buttons in full-mode
   * positions, and restores the download button's visibility from downloadState.
   */
  public void switchToFullLayout() {
    miniMode = false;

    if (soundWidget != null) {
      soundWidget.setVisibility(View.INVISIBLE);
    }
    if (bidImageView != null) {
      bidImageView.setVisibility(View.INVISIBLE);
    }
    removeView(scaleButton);
    initScaleButton(context);
    removeView(downloadButton);
    initDownloadButton(context);
    if (downloadButton != null) {
      if (downloadState == 4) {
        downloadButton.setVisibility(View.GONE);
      } else {
        downloadButton.setVisibility(View.VISIBLE);
      }
    }
  }

  // Each second, shows the skip hint once the ad becomes skippable.
  private void startTimer() {
    // Cancels any previous timer first so only one task updates the hint.
    cancelTimer();

    // The task captures this local timer, so it stops the timer that runs it even after the field
    // is replaced.
    final Timer ownTimer = new Timer();
    timer = ownTimer;
    timerTask = new TimerTask() {
      @Override
      public void run() {
        if (adBean == null) {
          return;
        }
        // Only skipType 1 with a positive skipSeconds enables the hint. With skipSeconds 5, ticks
        // at 0–4 s clear it, and the tick at 5 s sets the fixed hint string and stops the timer; a
        // playCount above 1 shows it at once.
        if ((adBean.skipType == 1) && (adBean.skipSeconds > 0)) {
          if (getCurPlayTimeBySeconds() >= adBean.skipSeconds || AdUtils.playCount > 1) {
            hintText = "跳过广告";
            ownTimer.cancel();
          } else {
            if (getCurPlayTimeBySeconds() < 0) {
              ownTimer.cancel();
            }
            hintText = "";
          }
        } else {
          hintText = "";
        }
        updateHintText();
      }
    };
  }

  /**
   * The running task does not call this; it cancels only its own timer.
   */
  public void cancelTimer() {
    // Both fields are cleared so startTimer builds a new pair, because a cancelled java.util.Timer
    // cannot schedule again.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }

  }

  /**
   * Runs on the Timer thread, so it posts to the UI thread; the cast requires the context to be an
   * Activity.
   */
  private void updateHintText() {
    if (context != null) {
      ((Activity) context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (hintView != null) {
            // Writes only on a change, so an unchanged hint is not set again every second.
            if (!hintText.equals(hintView.getText().toString())) {
              hintView.setText(hintText);
              hintView.setOnClickListener(VideoPlayWindow.this);
            }
          }
        }
      });
    }
  }

  /**
   * Acts only on a seek that follows pauseVideo, restarting playback, the progress bar and a new
   * one-second timer together; other seeks are ignored.
   */
  @Override
  public void onSeekComplete(MediaPlayer mp) {
    Logger2.log("onSeekComplete ");
    if (pendingResume) {
      pendingResume = false;
      videoView.start();
      refreshProgress();
      startTimer();
      timer.schedule(timerTask, 0, 1000);
    }
  }
}
