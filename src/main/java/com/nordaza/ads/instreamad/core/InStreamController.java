/*
 * Drives one in-stream ad through load, file fetch, play and teardown. load asks BaseAdService for
 * an ad, fetchFiles downloads its files on the request's worker thread, and the result is stored
 * and announced inside runOnMain. show then hands the cached files, and this controller as
 * listener, to the attached ShowAdView. adBean, loading, shown and showingView are the shared
 * state; adBean doubles as the ready flag and is cleared when playback completes or fails. A view
 * must be attached and a load must have succeeded before show can play.
 */
package com.nordaza.ads.instreamad.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.nordaza.ads.commonlib.SDKCode;
import com.nordaza.ads.commonlib.ad.BaseAdService;
import com.nordaza.ads.commonlib.callback.BrowserAdCallback;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.BitmapUtils;
import com.nordaza.ads.commonlib.util.FileUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.data.VideoAdBean;
import com.nordaza.ads.instreamad.listener.InStreamAdListener;
import com.nordaza.ads.instreamad.listener.VideoClickListener;
import com.nordaza.ads.instreamad.view.ShowAdView;
import com.nordaza.ads.model.PlayStats;

import org.json.JSONObject;

import java.io.File;

/**
 * Loads one in-stream video ad with its files and plays it in a ShowAdView.
 *
 * The video, the screenshot and the logo are fetched into FileUtils.getDirPath(), each named
 * after the hash of its URL path (the video with ".mp4", images with ".png", where VideoPlayView
 * reads the logo). A played ad is used up: the next show needs a new load.
 */
public class InStreamController implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        VideoClickListener {

    /** handleEvent: the host activity paused / resumed */
    static final int EVENT_PAUSE = 23;
    static final int EVENT_RESUME = 24;

    /**
     * Supplies the ad unit ID and ad type for each request and every report.
     */
    private final InStreamAd inStreamAd;
    /**
     * Only consulted in show: a finishing activity blocks playback, while a null one does not.
     */
    private Activity activity;
    private InStreamAdListener adListener = null;
    private ShowAdView adView = null;

    /** The view while an ad plays in it, else null. */
    View showingView = null;

    /**
     * Non-null from a successful load until playback completes or fails, so each loaded ad plays
     * at most once.
     */
    private VideoAdBean adBean = null;
    /**
     * Set before the request and cleared inside runOnMain on both outcomes, so overlapping
     * requests are refused in between.
     */
    private boolean loading = false;
    /**
     * Reset on each successful load so onPrepared reports one show per ad, even if the player
     * prepares again.
     */
    private boolean shown = false;

    InStreamController(Activity activity, InStreamAd inStreamAd) {
        this.activity = activity;
        this.inStreamAd = inStreamAd;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    void setAdListener(InStreamAdListener adListener) {
        this.adListener = adListener;
    }

    void setAdView(ShowAdView adView) {
        this.adView = adView;
    }

    boolean isReady() {
        return adBean != null;
    }

    void load() {
        // A held, unplayed ad also blocks loading; it has to complete or fail before the next
        // load.
        if (loading || isReady()) {
            Logger2.debug("in-stream ad loading or loaded already");
            return;
        }
        loading = true;
        BaseAdService.getInstance().requestAd(inStreamAd.getAdUnitID(), inStreamAd.getAdType(), 0, 0,
                new BaseAdService.AdCallback() {
                    @Override
                    public void onAdReceived(JSONObject received) {
                        final VideoAdBean bean = VideoAdBean.fromJson(received);
                        // Downloads run here, before the hop to the main thread, so the app hears
                        // of success only once every given file is on disk.
                        final boolean fetched = fetchFiles(bean);
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                if (!fetched) {
                                    // adBean stays null, so isReady remains false and load can be
                                    // called again.
                                    failed(SDKCode.CODE_PRELOAD_FAILED);
                                    return;
                                }
                                adBean = bean;
                                shown = false;
                                if (adListener != null) {
                                    adListener.onLoadedSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailed(final int code) {
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                failed(code);
                            }
                        });
                    }
                });
    }

    private void failed(int code) {
        if (adListener != null) {
            adListener.onLoadFailed(code);
        }
    }

    private static File cacheFile(String url, String suffix) {
        // Only the URL path is hashed, so "/v/a.mp4?x=1" and "/v/a.mp4?x=2" both give
        // "/v/a.mp4".hashCode() + suffix; show rebuilds the same names to find the files
        // fetchFiles wrote.
        return new File(FileUtils.getDirPath(), Uri.parse(url).getPath().hashCode() + suffix);
    }

    /**
     * On the worker thread. The video is required; screenshot and logo only when given.
     */
    private static boolean fetchFiles(VideoAdBean bean) {
        if (TextUtils.isEmpty(bean.videoUrl)) {
            Logger2.error("in-stream ad without videoUrl");
            return false;
        }
        BaseAdService service = BaseAdService.getInstance();
        // The video comes first and a failure stops there, so screenshot and logo are fetched only
        // after it succeeded.
        if (!service.download(bean.videoUrl, cacheFile(bean.videoUrl, ".mp4"))) {
            return false;
        }
        if (!TextUtils.isEmpty(bean.imageUrl) && !service.download(bean.imageUrl, cacheFile(bean.imageUrl, ".png"))) {
            return false;
        }
        // An empty logo URL needs no file and counts as success.
        return TextUtils.isEmpty(bean.url) || service.download(bean.url, cacheFile(bean.url, ".png"));
    }

    /**
     * Plays the loaded ad in the view InStreamAd attached.
     */
    void show() {
        // A null activity passes this check; only a finishing one fails it. The error goes out
        // through onAdError, not onLoadFailed.
        if (!isReady() || adView == null || (activity != null && activity.isFinishing())) {
            Logger2.error("in-stream ad not loaded, or no live view");
            if (adListener != null) {
                adListener.onAdError(SDKCode.CODE_NOT_LOADED_OR_EXPIRED);
            }
            return;
        }
        // Set before playback starts so touches and pause or resume events arriving during play
        // are acted on.
        showingView = adView;
        // This controller becomes the view's error, completion, touch and prepare listener before
        // playVideo, so no callback of this play is missed.
        adView.setListeners(this);
        adView.setVideoViewClickListener(this);
        if (!TextUtils.isEmpty(adBean.imageUrl)) {
            File shot = cacheFile(adBean.imageUrl, ".png");
            // The screenshot is read back from the cache name fetchFiles used; a missing or
            // undecodable file gives a null picture.
            Bitmap picture = BitmapUtils.loadBitmap(AdUtils.appContext, shot.getParent(), shot.getName());
            adView.setVideoPicture(picture);
        }
        adView.getVideoPlayView().setVideoAdBean(adBean);
        adView.playVideo(cacheFile(adBean.videoUrl, ".mp4").getAbsolutePath());
    }

    /**
     * EVENT_PAUSE pauses a playing ad, EVENT_RESUME goes on from there.
     */
    void handleEvent(int event) {
        // Without a playing ad every event is dropped, so a browser closing after the video ended
        // does not restart it.
        if (showingView == null) {
            return;
        }
        switch (event) {
            case EVENT_PAUSE:
                adView.pauseVideo();
                break;
            case EVENT_RESUME:
                adView.startVideo();
                break;
            default:
                Logger2.debug("in-stream event " + event + " ignored");
                break;
        }
    }

    private void report(String event, long value) {
        // adId is null once the ad is cleared, which is why the finish report is sent before
        // adBean is cleared.
        BaseAdService.getInstance().reportEvent(inStreamAd.getAdUnitID(), adBean == null ? null : adBean.adId,
                event, value);
    }

    @Override
    public void onPrepared() {
        if (!shown) {
            shown = true;
            report("show", 0);
        }
    }

    /**
     * A touch on the playing ad counts as its click; with a landing page the video pauses while
     * the page is open.
     */
    @Override
    public void onTouchDown() {
        if (showingView == null || adBean == null) {
            return;
        }
        // The click is reported and announced even without a landing page; only a non-empty
        // resolved clickUrl opens the browser.
        report("click", 0);
        if (adListener != null) {
            adListener.onAdClick();
        }
        String clickUrl = BaseAdService.getInstance().resolveUrl(adBean.clickUrl);
        if (!TextUtils.isEmpty(clickUrl)) {
            // Paused before the browser opens; onClose resumes through handleEvent, which ignores
            // the resume if play has ended meanwhile.
            handleEvent(EVENT_PAUSE);
            AdUtils.openBrowser(clickUrl, new BrowserAdCallback() {
                @Override
                public void onClose() {
                    handleEvent(EVENT_RESUME);
                }
            });
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The view records its play time before the finish report, which sends PlayStats.playTime,
        // the seconds played.
        adView.recordPlayTime();
        adView.hideProgress();
        report("finish", PlayStats.playTime);
        showingView = null;
        // Clearing the bean uses the ad up: isReady turns false and a new load is needed before
        // the next show.
        adBean = null;
        if (adListener != null) {
            adListener.onAdFinished();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger2.error("in-stream video error " + what + "/" + extra);
        adView.hideProgress();
        // Same teardown as completion, but without a finish report.
        showingView = null;
        adBean = null;
        if (adListener != null) {
            adListener.onAdError(SDKCode.CODE_UNKNOWN_ERROR);
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion as well.
        return true;
    }
}
