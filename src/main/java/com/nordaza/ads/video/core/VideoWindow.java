/*
 * Builds a full-screen black RelativeLayout that stacks a landing-page web view, the video player,
 * a cover image, a loading spinner, a play button and, on the first showRetry, a retry panel, in
 * that order from bottom to top. The show methods, playVideo and loadVideoPage act as state
 * switches: each sets the visibility of several children so only the layers for one state appear.
 * Many other public methods forward a single call to the VideoPlayWindow. The click listener given
 * to the constructor is shared by the web view, the play button and the retry panel.
 */
package com.nordaza.ads.video.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.video.widget.PlayButton;
import com.nordaza.ads.video.widget.ProgressBarView;
import com.nordaza.ads.video.widget.RetryLoadView;
import com.nordaza.ads.video.widget.VideoDialog;
import com.nordaza.ads.video.widget.VideoShot;

/**
 * Main container for video player
 *
 */
public class VideoWindow extends RelativeLayout {

    /**
     * Only the latest dialog is kept; showDialog cancels one that is still showing before it
     * replaces it.
     */
    private VideoDialog dialog;
    private ProgressBarView progressBar = null;
    private VideoPlayWindow playWindow = null;
    private PlayButton playButton = null;
    private VideoShot shotView = null;

    /**
     * Holds the last non-null cover passed to setVideoPicture; a null argument never clears it.
     */
    private Bitmap videoPicture = null;

    /**
     * Fixed id given to the web view so retryPlayer can check with findViewById whether it is
     * still attached.
     */
    private int webViewId = 34438;
    private VideoWebView webView = null;

    private Context context = null;

    /**
     * This object is also passed to initViews as the web view's WebViewListener and to the retry
     * panel, so one object receives clicks from all three.
     */
    private VideoClickListener listener = null;
    
    /**
     * Holds the URL last sent to the web view; loadVideoPage compares against it so the same page
     * is not loaded twice.
     */
    private String currentUrl = "";

    /**
     * Created by the first showRetry call and kept for later calls.
     */
    private RetryLoadView retryView;

    public VideoWindow(Context context, VideoClickListener clickListener) {
        super(context);

        this.context = context;
        this.listener = clickListener;

        this.setBackgroundColor(Color.BLACK);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);

        // The listener must be assigned before this call, because addWebView reads
        // listener.isLandscape() to size the web view and would throw a NullPointerException on a
        // null field.
        initViews(clickListener);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }


    /**
     * 获取当前播放窗口
     * @return playWindow VideoPlayWindow
     */
    public VideoPlayWindow getmVideoPlayWindow() {
        return playWindow;
    }

    /**
     * Each addView appends, and a RelativeLayout draws later children over earlier ones. So the
     * play button ends up above the spinner, the spinner above the cover image, and the cover
     * above the player and the web view.
     */
    private void initViews(WebViewListener listener) {
        webView = new VideoWebView(context, listener);
        webView.setId(webViewId);
        addWebView();
        // The web view starts hidden; in this class only loadVideoPage, for a repeated URL, or
        // showWebView makes it visible.
        webView.setVisibility(INVISIBLE);

        playWindow = new VideoPlayWindow(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(playWindow, params);
        playWindow.setVisibility(INVISIBLE);

        shotView = new VideoShot(context);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The same as the one-argument addRule(CENTER_IN_PARENT).
        p2.addRule(CENTER_IN_PARENT, TRUE);
        addView(shotView, p2);

        progressBar = new ProgressBarView(context);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar.setAdjustViewBounds(true);
        // These caps take effect only because adjustViewBounds is on, and they match the 100 dp
        // box given in p1.
        progressBar.setMaxHeight(AdUtils.dip2px(context, 100));
        progressBar.setMaxWidth(AdUtils.dip2px(context, 100));
        progressBar.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                AdUtils.dip2px(context, 100), AdUtils.dip2px(context, 100));
        // -1 is the value of RelativeLayout.TRUE, so this centers the spinner just as p2 centers
        // the cover.
        p1.addRule(CENTER_IN_PARENT, -1);
        addView(progressBar, p1);
        progressBar.setVisibility(INVISIBLE);

        playButton = new PlayButton(context);
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
                AdUtils.dip2px(context, 50), AdUtils.dip2px(context, 50));
        p3.addRule(CENTER_IN_PARENT, -1);
        addView(playButton, p3);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, not captured when the button is built.
                if (VideoWindow.this.listener != null) {
                    VideoWindow.this.listener.onPlayClick();
                }
            }
        });
    }



    /**
     * In landscape the larger screen dimension becomes the width and the smaller the height, so a
     * 1080 x 1920 metric gives a 1920 x 1080 box. In portrait the box is the screen width by 300
     * dp. The box is centered, and the web view is appended as the topmost child at the time of
     * the call.
     */
    private void addWebView() {
        // 计算视频详情页的宽度
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // widthPixels = 手机分辨率宽,高
        android.widget.RelativeLayout.LayoutParams webviewParams;
        if (listener.isLandscape()) {
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            if (dm.widthPixels < dm.heightPixels) {
                w = dm.heightPixels;
                h = dm.widthPixels;
            }
            Logger2.log("initDetailView isLANDSCAPE true dm.widthPixels = " + w + " dm.heightPixels = " + h);
            webviewParams = new android.widget.RelativeLayout.LayoutParams(w, h);
        } else {
            Logger2.log("initDetailView isLANDSCAPE false dm.widthPixels = " + dm.widthPixels + " heightPixels = " + AdUtils.dip2px(getContext(), 300));
            webviewParams = new android.widget.RelativeLayout.LayoutParams(dm.widthPixels, AdUtils.dip2px(getContext(), 300));
        }
        webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(webView, webviewParams);
    }


    public void resumePlayer() {
        // Forwards to playWindow.deactivateSound; pausePlayer below forwards to activateSound.
        playWindow.deactivateSound();
    }

    public void pausePlayer() {
        playWindow.activateSound();
    }

    public void stopPlayer() {
        playWindow.stopPlayback();
    }

    /**
     * Idle state: the play button over the cover, with the spinner, web view and player hidden.
     */
    public void showPlayButton() {
        playButton.setVisibility(VISIBLE);
        shotView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        webView.setVisibility(INVISIBLE);
        playWindow.setVisibility(INVISIBLE);
    }

    /**
     * Loading state: the spinner is shown and its drawable started, over the cover; the player and
     * play button are hidden.
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        progressBar.startSpinner();
        webView.setVisibility(INVISIBLE);
        playWindow.setVisibility(INVISIBLE);
        playButton.setVisibility(INVISIBLE);
        shotView.setVisibility(VISIBLE);
    }

    /**
     * The retry panel is added last, so it lies over every other child, and the other layers are
     * hidden as well.
     */
    public void showRetry() {
        if (retryView == null) {
            retryView = new RetryLoadView(context);
            retryView.setVisibility(VISIBLE);
            retryView.setNoticeText("播放失败，请检查网络后重试");
            retryView.setOnVideoViewListener(listener);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(retryView, params);
        }
        retryView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        playWindow.setVisibility(INVISIBLE);
        playButton.setVisibility(INVISIBLE);
        shotView.setVisibility(INVISIBLE);
        webView.setVisibility(INVISIBLE);
    }

    /**
     * Shows player, cover, spinner and play button together and hides any retry panel; by z-order
     * the play button and spinner draw over the cover, which draws over the player.
     */
    public void showPlayer() {
        if (retryView != null) {
            retryView.setVisibility(INVISIBLE);
        }
        progressBar.setVisibility(VISIBLE);
        webView.setVisibility(INVISIBLE);
        playWindow.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        shotView.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(INVISIBLE);
    }


    /**
     * 播放视频
     * @param url 视频地址
     */
    public void playVideo(String url) {
        Logger2.log("开始播放视频" + url);
        // Only the player stays visible; it is made visible before it is handed the URL.
        progressBar.setVisibility(INVISIBLE);
        webView.setVisibility(INVISIBLE);
        playWindow.setVisibility(VISIBLE);
        playWindow.playVideo(url);
        playButton.setVisibility(INVISIBLE);
        shotView.setVisibility(INVISIBLE);
    }

    /**
     * 设置视频代理接口
     * @param listener 代理接口引用
     */
    public void setListeners(PlayerListener listener) {
        // The same PlayerListener receives both error and completion callbacks.
        playWindow.setOnErrorListener(listener);
        playWindow.setOnCompleteListener(listener);
    }

    public void setVideoViewClicListener(VideoClickListener listener) {
        playWindow.setVideoViewClicListener(listener);
    }

    public void setMuted(boolean muted) {
        // true maps to playWindow.showControls and false to hideControls.
        if (muted) {
            playWindow.showControls();
        } else {
            playWindow.hideControls();
        }
    }

    public void pausePlayback() {
        playWindow.pauseAtPosition();
    }

    public void resumePlayback() {
        playWindow.onVideoEnded();
    }

    public void loadVideoPage(String url, String deepLink) {
        // Every layer is hidden first, then the web view gets the deep link and a display-mode
        // notice. A new URL is loaded and recorded while the web view stays hidden; the URL loaded
        // last time skips the load and shows the page at once.
        webView.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        playWindow.setVisibility(INVISIBLE);
        shotView.setVisibility(INVISIBLE);
        playButton.setVisibility(INVISIBLE);
        webView.setDeepLink(deepLink);
        webView.notifyDisplayMode();
        if (!currentUrl.equals(url)) {
            webView.loadUrl(url);
            currentUrl = url;
        } else {
            webView.setVisibility(VISIBLE);
        }
    }

    public void showDialog(Activity activity, String title, VideoDialog.DialogCallback callback, OnClickListener listeners) {
        // Nothing is shown without an activity or while this container is not VISIBLE.
        if (null == activity || this.getVisibility() != VISIBLE) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = new VideoDialog(activity, callback, title, listeners);
        // Not cancelable, so neither the back key nor a touch outside the dialog dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public VideoDialog getVideoDialog() {
        // Returns the dialog only while it is showing; otherwise it returns null.
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        return null;
    }

    public void showControls() {
        playWindow.resumeVideo();
    }

    public void hideControls() {
        playWindow.pauseVideo();
    }

    public Bitmap getVideoPicture() {
        return videoPicture;
    }

    public void setVideoPicture(Bitmap videoPicture) {
        // A null bitmap is ignored and the previous cover stays.
        if (videoPicture != null) {
            this.videoPicture = videoPicture;
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), videoPicture);
            shotView.setImageDrawable(drawable);
        }
    }

    public void releasePlayer() {
        playWindow.hideScaleButton();
    }

    public void destroyPlayer() {
        playWindow.hideDownloadButton();
    }

    public void onScreenChanged() {
        playWindow.showDownloadButton();
    }

    public void onPlayerResume() {
        playWindow.switchToMiniLayout();
    }

    public void onPlayerPause() {
        playWindow.switchToFullLayout();
    }

    public void resetPlayer() {
        // Stores a saved position of 0 through the player.
        playWindow.saveProgress(0);
    }

    /**
     * 重试添加视频详情页
     */
    public void retryPlayer() {
        if (webView != null) {
            if (this.findViewById(webViewId) != null) {
                removeView(webView);
            }
            addWebView();
            webView.notifyDisplayMode();
        }
        if (dialog != null) {
            dialog.refreshLayout();
        }
    }

    public void showWebView() {
        if (webView != null) {
            webView.setVisibility(VISIBLE);
        }
    }

    public void hidePlayWindow() {
        if (playWindow != null) {
            // Cancels only the player's timer; no visibility changes here.
            playWindow.cancelTimer();
        }
    }
}
