/*
 * Holds one video ad's state and turns player, window, web-page and system events into calls on
 * its VideoWindow and into reports for the app. A load downloads the ad's files inside the request
 * callback, then posts to the main thread before it sets adBean or touches the window. The flags
 * playing, paused, finished and covered carry the playback state. startPlay sets playing;
 * completion, error, skip and close clear it. covered marks that a landing page or the download
 * dialog sits over the video. The constructor registers for AdManager events, and only closeAd
 * removes that registration.
 */
package com.nordaza.ads.video.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.ad.BaseAdService;
import com.nordaza.ads.commonlib.callback.BrowserAdCallback;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.BitmapUtils;
import com.nordaza.ads.commonlib.util.FileUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.util.NetworkUtils;
import com.nordaza.ads.model.PlayStats;
import com.nordaza.ads.model.VideoAdBean;
import com.nordaza.ads.video.api.VideoAd;
import com.nordaza.ads.video.api.VideoAdListener;
import com.nordaza.ads.video.api.VideoAdService;
import com.nordaza.ads.video.api.WindowVideoAd;
import com.nordaza.ads.video.widget.VideoDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The controller of one video ad: loads the ad with its files, drives its VideoWindow, and
 * passes what happens to the app's VideoAdListener.
 *
 * Files go to FileUtils.getCacheDirectory(), named after the hash of the URL path: the video
 * with ".mp4", cover and logo with ".png" (where VideoPlayWindow reads the logo).
 *
 * handleEvent: 0x2E load; 0x15 the window was made (play at once in play mode 1, the full-screen
 * activity; show the cover with a play button in mode 2, a window in the app's layout); 0x17 Back
 * in VideoActivity; 0x1A VideoActivity went away while covered. onActivityState: 0x23 pause,
 * 0x24 resume.
 */
public class PlayerListener implements VideoClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, AdManager.EventListener {

    static final byte EVENT_WINDOW_CREATED = 0x15;
    static final byte EVENT_BACK = 0x17;
    static final byte EVENT_COVERED_DESTROYED = 0x1A;
    static final byte EVENT_LOAD = 0x2E;
    static final int STATE_PAUSE = 0x23;
    static final int STATE_RESUME = 0x24;

    /** The window in use; WindowVideoAd takes a non-null one for "showing". */
    public VideoWindow videoWindow = null;

    private final VideoAd videoAd;
    /**
     * Not final: setActivity replaces it as the ad moves between activities. Back, scaling, deep
     * links and the download dialog each fall back or do nothing when it is null.
     */
    private Activity activity;
    private VideoAdListener listener = null;
    /**
     * Defaults to true. It decides whether Back and close end the ad or send it back to its
     * window, and whether renderWindow resumes the player in the small layout.
     */
    private boolean fullModel = true;
    /**
     * A value of 1 plays as soon as renderWindow runs; any other value, including the default 0,
     * shows the play button instead.
     */
    private int playMode = 0;
    private boolean inFullActivity = false;
    /**
     * Cleared by EVENT_COVERED_DESTROYED. After that, uncover only clears covered and does not
     * resume playback.
     */
    private boolean active = true;
    /**
     * True while a landing page or the download dialog covers the video. onActivityState ignores
     * pause and resume while it is set, and uncover clears it.
     */
    private boolean covered = false;
    /**
     * Counts only inside the full-screen activity: isLandscape ANDs it with inFullActivity, and
     * leaving that activity resets it.
     */
    private boolean landscape = false;

    /**
     * Set only when a load succeeds and never cleared here, so after one success every further
     * load call just logs and returns.
     */
    private VideoAdBean adBean = null;
    /**
     * Blocks overlapping requests. Both callbacks reset it on the main thread.
     */
    private boolean loading = false;
    private boolean playing = false;
    /**
     * Means something only while playing, since pausePlayback and resumePlayback both require
     * playing.
     */
    private boolean paused = false;
    /**
     * Set by completion or skip and cleared by startPlay. onPageLoaded shows the detail page only
     * while it is set.
     */
    private boolean finished = false;
    /**
     * Keeps the show report to the first prepare of each loaded ad. It is reset whenever a new
     * bean arrives.
     */
    private boolean shown = false;

    public PlayerListener(Activity activity, VideoAd videoAd) {
        this.activity = activity;
        this.videoAd = videoAd;
        // Stays registered until closeAd removes it. The AudioReceiver is registered only when an
        // activity is given and isRegistered reports false.
        AdManager.getInstance().addEventListener(this);
        if (activity != null && !AudioReceiver.isRegistered()) {
            AudioReceiver.register(activity);
        }
    }

    public void setFullModel(boolean fullModel) {
        this.fullModel = fullModel;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public VideoAdListener getListener() {
        return listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * The window must not be null, because it is used without a check. This object becomes both
     * its player listener and its click listener.
     */
    public void setVideoWindow(VideoWindow window) {
        this.videoWindow = window;
        window.setListeners(this);
        window.setVideoViewClicListener(this);
    }

    /**
     * Leaving the full-screen activity puts a window ad back in its small layout.
     */
    public void setInFullActivity(boolean inFullActivity) {
        this.inFullActivity = inFullActivity;
        // Only leaving does anything: landscape is reset, and a window ad that has both an ad and
        // a window gets its player resumed and retried in the small layout. Entering only records
        // the flag.
        if (!inFullActivity) {
            landscape = false;
            if (!fullModel && videoWindow != null && adBean != null) {
                videoWindow.onPlayerResume();
                videoWindow.retryPlayer();
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCovered() {
        return covered;
    }

    public boolean isAutoRotate() {
        return adBean != null && adBean.autoRotate;
    }

    public boolean isAdReady() {
        return adBean != null;
    }

    /**
     * Needs both the ad and a window, whereas isAdReady needs only the ad.
     */
    public boolean isPrepared() {
        return adBean != null && videoWindow != null;
    }

    public void switchToLandscape() {
        landscape = true;
        relayoutFull();
    }

    public void switchToPortrait() {
        landscape = false;
        relayoutFull();
    }

    /**
     * A rotation rebuilds the player with onPlayerPause and then retryPlayer. landscape is already
     * set by then, so isLandscape answers for the new layout.
     */
    private void relayoutFull() {
        if (videoWindow != null) {
            videoWindow.onPlayerPause();
            videoWindow.retryPlayer();
        }
    }

    public void handleEvent(byte event) {
        switch (event) {
            case EVENT_LOAD:
                load();
                break;
            case EVENT_WINDOW_CREATED:
                renderWindow();
                break;
            case EVENT_BACK:
                onBack();
                break;
            // active becomes false, so a later uncover will not resume. covered is cleared so the
            // activity state no longer leaves playback alone.
            case EVENT_COVERED_DESTROYED:
                covered = false;
                active = false;
                pausePlayback();
                break;
            default:
                Logger2.debug("video event " + event + " ignored");
                break;
        }
    }

    /**
     * While covered, pause and resume belong to the cover: openLanding or download has already
     * paused, and resuming waits for uncover. Any other state value is ignored.
     */
    public void onActivityState(int state) {
        if (state == STATE_PAUSE) {
            if (!covered) {
                pausePlayback();
            }
        } else if (state == STATE_RESUME) {
            if (!covered) {
                resumePlayback();
            }
        }
    }

    /**
     * The paused flag makes this idempotent. Example: with playing=true and paused=false, paused
     * becomes true and the window's controls are hidden; a repeat call sees paused=true and
     * returns.
     */
    private void pausePlayback() {
        if (playing && !paused && videoWindow != null) {
            paused = true;
            videoWindow.hideControls();
            videoWindow.stopPlayer();
        }
    }

    /**
     * The mirror of pausePlayback: it acts only on a playback that is running and marked paused.
     */
    private void resumePlayback() {
        if (playing && paused && videoWindow != null) {
            paused = false;
            videoWindow.pausePlayer();
            videoWindow.showControls();
        }
    }

    private void load() {
        if (loading || adBean != null) {
            Logger2.debug("video ad loading or loaded already");
            return;
        }
        loading = true;
        BaseAdService.getInstance().requestAd(videoAd.getAdUnitID(), videoAd.getAdType(), 0, 0,
                new BaseAdService.AdCallback() {
                    @Override
                    public void onAdReceived(JSONObject received) {
                        // fetchFiles runs here, before the switch to the main thread, so the ad is
                        // published only once its files are on disk.
                        final VideoAdBean bean = VideoAdBean.fromJson(received);
                        final int code = fetchFiles(bean);
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                // Any non-zero code means failure. The bean is dropped and adBean
                                // stays null, so a retry can load again.
                                if (code != 0) {
                                    loadFailed(code);
                                    return;
                                }
                                adBean = bean;
                                shown = false;
                                if (listener != null) {
                                    listener.onLoadSuccess(videoAd);
                                }
                                // If the window already exists it is filled now; otherwise
                                // EVENT_WINDOW_CREATED renders the ad later.
                                if (videoWindow != null) {
                                    renderWindow();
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
                                loadFailed(code);
                            }
                        });
                    }
                });
    }

    /**
     * Shared by request and download failures. The window's retry leads through onRetryClick and
     * onPlayClick back to load.
     */
    private void loadFailed(int code) {
        if (listener != null) {
            listener.onLoadFailed(videoAd, code);
        }
        if (videoWindow != null) {
            videoWindow.showRetry();
        }
    }

    private static File cacheFile(String url, String suffix) {
        // Only the URL path is hashed, so a query string does not change the file. Example:
        // "/v/a.mp4?x=1" and "/v/a.mp4?x=2" both hash "/v/a.mp4".
        return new File(FileUtils.getCacheDirectory(), Uri.parse(url).getPath().hashCode() + suffix);
    }

    /**
     * On the worker thread. 0 when all files are there, else the error for onLoadFailed.
     */
    private static int fetchFiles(VideoAdBean bean) {
        // The video is required; cover and logo are optional. When either is present, its failed
        // download fails the whole load. Files are fetched in the order video, cover, logo,
        // stopping at the first failure.
        if (TextUtils.isEmpty(bean.videoUrl)) {
            return VideoAdService.ERROR_NO_VIDEO;
        }
        BaseAdService service = BaseAdService.getInstance();
        if (!service.download(bean.videoUrl, cacheFile(bean.videoUrl, ".mp4"))) {
            return VideoAdService.ERROR_DOWNLOAD;
        }
        if (!TextUtils.isEmpty(bean.coverUrl) && !service.download(bean.coverUrl, cacheFile(bean.coverUrl, ".png"))) {
            return VideoAdService.ERROR_DOWNLOAD;
        }
        if (!TextUtils.isEmpty(bean.logoUrl) && !service.download(bean.logoUrl, cacheFile(bean.logoUrl, ".png"))) {
            return VideoAdService.ERROR_DOWNLOAD;
        }
        return 0;
    }

    /**
     * Puts the loaded ad into the window; without an ad, shows the spinner and loads.
     */
    private void renderWindow() {
        if (videoWindow == null) {
            return;
        }
        // load calls renderWindow again on success, since the window is set by then.
        if (adBean == null) {
            videoWindow.showProgress();
            load();
            return;
        }
        if (!TextUtils.isEmpty(adBean.coverUrl)) {
            File cover = cacheFile(adBean.coverUrl, ".png");
            // Reads the cover that fetchFiles stored, and passes on whatever loadFileBitmap
            // returns.
            Bitmap picture = BitmapUtils.loadFileBitmap(AdUtils.appContext, cover.getParent(), cover.getName());
            videoWindow.setVideoPicture(picture);
        }
        videoWindow.getmVideoPlayWindow().setVideoAdBean(adBean);
        // Only a window ad in its small layout resumes here. Inside the full-screen activity,
        // setInFullActivity and the rotation relayout handle the player.
        if (!fullModel && !inFullActivity) {
            videoWindow.onPlayerResume();
        }
        if (TextUtils.isEmpty(adBean.downloadUrl)) {
            videoWindow.destroyPlayer();
        } else {
            videoWindow.onScreenChanged();
        }
        // In play mode 1 playback starts at once; every other mode waits for onPlayClick.
        if (playMode == 1) {
            startPlay();
        } else {
            videoWindow.showPlayButton();
        }
    }

    public void startPlay() {
        // Without an ad or a window, the listener hears ERROR_AUTO_PLAY and no state changes.
        if (adBean == null || videoWindow == null) {
            if (listener != null) {
                listener.onPlayError(videoAd, VideoAdService.ERROR_AUTO_PLAY);
            }
            return;
        }
        // The flags are reset before playVideo, so touch, skip and completion see a running
        // playback. AdUtils.playCount counts every start, replays included.
        playing = true;
        paused = false;
        finished = false;
        AdUtils.playCount++;
        if (listener != null) {
            listener.onReadyPlay(videoAd);
        }
        // Plays the local .mp4 fetched at load time, not the remote URL.
        videoWindow.playVideo(cacheFile(adBean.videoUrl, ".mp4").getAbsolutePath());
    }

    private void onBack() {
        if (activity == null) {
            return;
        }
        // A full-screen ad closes on Back. A window ad goes through videoAd.playVideo, the same
        // call onScaleClicked makes.
        if (fullModel) {
            closeAd(VideoAdService.CLOSE_VIDEO);
        } else {
            // A window ad in the full-screen activity goes back to its window.
            videoAd.playVideo(activity);
        }
    }

    /**
     * Stops the ad, tells the app and releases it; a window ad gets a fresh window.
     */
    private void closeAd(int resultCode) {
        // The order matters. Playback stops and the close is reported while adBean still names the
        // ad, then the app hears the result. Only after that is the event listener removed and the
        // ad's own close chosen: the activity-bound close inside the full-screen activity, the
        // plain close otherwise.
        if (videoWindow != null) {
            videoWindow.pausePlayback();
            videoWindow.stopPlayer();
        }
        playing = false;
        report("close", 0);
        if (listener != null) {
            listener.onVideoAdFinished(videoAd, resultCode);
        }
        // From here on, volume, headset and package events no longer reach this instance.
        AdManager.getInstance().removeEventListener(this);
        if (videoAd instanceof WindowVideoAd) {
            if (inFullActivity && activity != null) {
                ((WindowVideoAd) videoAd).closeWindowVideoInActivity(activity);
            } else {
                ((WindowVideoAd) videoAd).closeWindowVideo();
            }
        } else if (inFullActivity && activity != null) {
            videoAd.closeFullScreenVideo(activity);
        } else {
            videoAd.closeVideo();
        }
    }

    private void report(String event, long value) {
        // Without a loaded ad, the ad id is sent as null.
        BaseAdService.getInstance().reportEvent(videoAd.getAdUnitID(), adBean == null ? null : adBean.adId, event, value);
    }

    /**
     * After playback: the detail page when the ad has one, else the cover with a play button.
     */
    private void showEndPage() {
        // Reached only after playback began, when adBean and videoWindow are both set.
        if (!TextUtils.isEmpty(adBean.detailUrl)) {
            videoWindow.loadVideoPage(BaseAdService.getInstance().resolveUrl(adBean.detailUrl), adBean.deepLink);
        } else {
            videoWindow.showPlayButton();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (videoWindow == null || adBean == null) {
            return;
        }
        // finished is set before showEndPage, so onPageLoaded can swap in the detail page once it
        // loads. The finish report carries PlayStats.playTime.
        playing = false;
        finished = true;
        videoWindow.resumePlayback();
        report("finish", PlayStats.playTime);
        if (listener != null) {
            listener.onVideoAdFinished(videoAd, VideoAdService.PLAYDONE);
        }
        showEndPage();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger2.error("video ad play error " + what + "/" + extra);
        playing = false;
        if (listener != null) {
            listener.onPlayError(videoAd, VideoAdService.ERROR_PLAYING_VIDEO);
        }
        if (videoWindow != null) {
            videoWindow.showRetry();
        }
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called for
        // it.
        return true;
    }

    @Override
    public void onPlayClick() {
        // Without an ad, this shows progress and loads. The load's success then renders the
        // window, which plays at once only in play mode 1.
        if (adBean != null) {
            startPlay();
        } else if (videoWindow != null) {
            videoWindow.showProgress();
            load();
        }
    }

    @Override
    public void onRetryClick() {
        if (videoWindow != null) {
            // Brings the player back before playing or loading again.
            videoWindow.showPlayer();
        }
        onPlayClick();
    }

    /**
     * A touch on the playing video is the ad's click: the landing page opens and the video waits
     * for it.
     */
    @Override
    public void onVideoTouched() {
        // Taps on the cover or the end page are not ad clicks.
        if (!playing || adBean == null) {
            return;
        }
        report("click", 0);
        if (listener != null) {
            listener.onClickAd(VideoAdService.OPEN_WEB);
        }
        openLanding(adBean.clickUrl);
    }

    private void openLanding(String url) {
        String landing = BaseAdService.getInstance().resolveUrl(url);
        // An empty resolved URL does nothing. Otherwise covered is set before the browser opens,
        // so activity pause and resume leave the video alone while the page is up. uncover runs
        // when the page closes, or at once if it could not open.
        if (TextUtils.isEmpty(landing)) {
            return;
        }
        pausePlayback();
        covered = true;
        boolean opened = AdUtils.openBrowser(landing, new BrowserAdCallback() {
            @Override
            public void onClose() {
                uncover();
            }
        });
        if (!opened) {
            uncover();
        }
    }

    private void uncover() {
        covered = false;
        // After EVENT_COVERED_DESTROYED, only the flag is cleared.
        if (active) {
            resumePlayback();
        }
    }

    @Override
    public void onVideoPrepared() {
        if (videoWindow == null) {
            return;
        }
        videoWindow.hideProgress();
        videoWindow.setMuted(true);
        videoWindow.pausePlayer();
        // onVideoPrepared also runs on replays; the shown flag limits the show report to the first
        // prepare of each ad.
        if (!shown) {
            shown = true;
            report("show", 0);
        }
    }

    /**
     * The hint reads "跳过广告" once the ad may be skipped; only then does a click skip it.
     */
    @Override
    public void onHintClicked() {
        // playing blocks a skip after completion; hasHintText tells whether the hint currently
        // offers skipping.
        if (!playing || videoWindow == null || !videoWindow.getmVideoPlayWindow().hasHintText()) {
            return;
        }
        // This reaches the same end state as completion, but reports skip and finishes with
        // PLAYDONE_SKIPVIDEO.
        playing = false;
        finished = true;
        videoWindow.pausePlayback();
        videoWindow.stopPlayer();
        report("skip", PlayStats.playTime);
        if (listener != null) {
            listener.onVideoAdFinished(videoAd, VideoAdService.PLAYDONE_SKIPVIDEO);
        }
        showEndPage();
    }

    /**
     * A window ad moves between its window and the full-screen activity; a full-screen ad has
     * nowhere to go.
     */
    @Override
    public void onScaleClicked() {
        if (fullModel || activity == null) {
            Logger2.debug("full-screen video ad can't scale");
            return;
        }
        videoAd.playVideo(activity);
    }

    @Override
    public void onDownloadClicked() {
        // The ad's own download link. Page links ending in .apk reach the same download path
        // through onWebDownload.
        if (adBean != null) {
            download(adBean.downloadUrl);
        }
    }

    /**
     * Downloads the advertised app through the system download manager; off Wi-Fi the user is
     * asked first, with the video paused meanwhile.
     */
    private void download(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The click is reported before the network check, so it counts even if the user then
        // declines.
        report("download", 0);
        if (listener != null) {
            listener.onClickAd(VideoAdService.CLICK_DOWNLOAD);
        }
        // The download starts directly on Wi-Fi, or when there is no window or activity to host
        // the dialog.
        if (NetworkUtils.isWifiConnected(AdUtils.appContext) || videoWindow == null || activity == null) {
            startDownload(url);
            return;
        }
        // The dialog covers the video the way a landing page does: dismissing it uncovers, and the
        // confirm button starts the download.
        pausePlayback();
        covered = true;
        videoWindow.showDialog(activity, "当前为非Wi-Fi网络，确定下载吗？", new VideoDialog.DialogCallback() {
            @Override
            public void onDismiss() {
                uncover();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(url);
            }
        });
    }

    private void startDownload(String url) {
        String address = BaseAdService.getInstance().resolveUrl(url);
        try {
            DownloadManager dm = (DownloadManager) AdUtils.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(address));
            // When the ad has no title, the title is the URL's last path segment. Example:
            // ".../apps/game.apk" gives "game.apk".
            request.setTitle(TextUtils.isEmpty(adBean.title) ? Uri.parse(address).getLastPathSegment() : adBean.title);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            dm.enqueue(request);
            AdUtils.showToast(AdUtils.appContext, "开始下载");
        } catch (Exception e) {
            Logger2.error("download " + address + " failed: " + e);
            if (listener != null) {
                listener.onPlayError(videoAd, VideoAdService.ERROR_MANUAL_DOWNLOAD);
            }
        }
    }

    @Override
    public void onCloseClicked() {
        closeAd(VideoAdService.CLOSE_VIDEO);
    }

    @Override
    public boolean isLandscape() {
        // True only inside the full-screen activity after switchToLandscape.
        return inFullActivity && landscape;
    }

    @Override
    public JSONObject getJsData() {
        JSONObject data = new JSONObject();
        // The detail page gets an empty object when there is no ad. A JSONException keeps the
        // fields put before it. Every URL goes through resolveUrl, as every other link here does.
        if (adBean == null) {
            return data;
        }
        BaseAdService service = BaseAdService.getInstance();
        try {
            data.put("title", adBean.title);
            data.put("description", adBean.description);
            data.put("iconUrl", service.resolveUrl(adBean.iconUrl));
            data.put("clickUrl", service.resolveUrl(adBean.clickUrl));
            data.put("downloadUrl", service.resolveUrl(adBean.downloadUrl));
            data.put("deepLink", adBean.deepLink);
        } catch (JSONException e) {
            Logger2.error("getJsData " + e);
        }
        return data;
    }

    @Override
    public void onPageLoaded() {
        // Only after completion or skip does the web view replace the player; a page loaded at any
        // other time stays hidden.
        if (finished && videoWindow != null) {
            videoWindow.showWebView();
        }
    }

    @Override
    public void onWebClose() {
        // Closing from the detail page ends the ad with PLAYDONE_CLOSEDETAIL, not CLOSE_VIDEO.
        closeAd(VideoAdService.PLAYDONE_CLOSEDETAIL);
    }

    @Override
    public void onWebReplay() {
        if (videoWindow != null) {
            videoWindow.showPlayer();
        }
        // Replays the cached file; startPlay clears finished.
        startPlay();
    }

    @Override
    public void onWebOpen(String url) {
        // This gives the same report and callback as a tap on the video, then the page covers the
        // video.
        report("click", 0);
        if (listener != null) {
            listener.onClickAd(VideoAdService.OPEN_WEB);
        }
        openLanding(url);
    }

    /**
     * "open://&lt;class&gt;" starts that activity when it exists and is exported (see
     * AdUtils.canHandleDeepLink).
     */
    @Override
    public void onWebDeepLink(String link) {
        String className = link.replace("open://", "");
        // The activity is preferred. The application context needs FLAG_ACTIVITY_NEW_TASK, which
        // is added below.
        Context context = activity != null ? activity : AdUtils.appContext;
        // Links that cannot be handled are dropped before any click is reported.
        if (!AdUtils.canHandleDeepLink(context, className)) {
            Logger2.debug("deep link not handled: " + link);
            return;
        }
        report("click", 0);
        if (listener != null) {
            listener.onClickAd(VideoAdService.LAUNCH_APP);
        }
        ComponentName component = className.indexOf('/') > 0
                ? ComponentName.unflattenFromString(className)
                : new ComponentName(context.getPackageName(), className);
        Intent intent = new Intent();
        intent.setComponent(component);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onWebDownload(String url) {
        download(url);
    }

    @Override
    public void onEvent(int event, Object data) {
        // Events are ignored until a window exists.
        if (videoWindow == null) {
            return;
        }
        switch (event) {
            case AdManager.EVENT_VOLUME_CHANGED:
                videoWindow.resumePlayer();
                break;
            case AdManager.EVENT_HEADSET_UNPLUGGED:
                // Unplugging the headset calls unmuteSound and plugging it calls muteSound on the
                // play window.
                videoWindow.getmVideoPlayWindow().unmuteSound();
                break;
            case AdManager.EVENT_HEADSET_PLUGGED:
                videoWindow.getmVideoPlayWindow().muteSound();
                break;
            case AdManager.EVENT_PACKAGE_ADDED:
                // An added package counts as an install only when it equals the ad's packageName;
                // any other install reports nothing.
                if (adBean != null && !TextUtils.isEmpty(adBean.packageName) && adBean.packageName.equals(data)) {
                    report("install", 0);
                    if (listener != null) {
                        listener.onClickAd(VideoAdService.INSTALL_APK_DONE);
                    }
                }
                break;
            default:
                break;
        }
    }
}
