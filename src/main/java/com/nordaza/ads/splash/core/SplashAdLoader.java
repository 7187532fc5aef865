package com.nordaza.ads.splash.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nordaza.ads.commonlib.SDKCode;
import com.nordaza.ads.commonlib.ad.BaseAdService;
import com.nordaza.ads.commonlib.callback.BrowserAdCallback;
import com.nordaza.ads.commonlib.util.AdConstants;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.BitmapUtils;
import com.nordaza.ads.commonlib.util.FileUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.splash.listener.SplashAdListener;
import com.nordaza.ads.splash.listener.SplashAdViewListener;
import com.nordaza.ads.splash.view.SplashAdView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Loads, keeps and shows one splash ad.
 *
 * A splash screen has no time to wait for the network, so an ad is shown from the cache: a
 * recaching loader (SplashAd.cacheNextAd) fetches the next ad and its image and stores them; the
 * loader of the shown SplashAd finds it there in isReady, and asks for the next one once it has
 * shown it (or found none). loadAd on a showing loader fetches and shows directly instead.
 *
 * Ad fields read: "adId", "imageUrl", "clickUrl", "delay" (seconds shown, default 5), "skip"
 * (seconds before skipping is allowed, default 0), "skipControl" (1 allows skipping, the default),
 * "expireTime" (epoch ms, 0 or absent: none).
 */
class SplashAdLoader implements SplashAdViewListener {

    private static final String PREFS = "nordaza_ads_splash";

    private final SplashAd splashAd;
    private SplashAdView adView = null;
    private SplashAdListener listener = null;
    private ViewGroup parentView = null;
    private boolean recache = false;

    /** The ad in the view, null until one is loaded or found in the cache. */
    private JSONObject ad = null;
    private boolean loading = false;
    private boolean fromCache = false;
    private boolean nextRequested = false;
    private boolean shown = false;
    private boolean closed = false;

    SplashAdLoader(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    void setAdView(SplashAdView adView) {
        this.adView = adView;
    }

    void setRecache(boolean recache) {
        this.recache = recache;
    }

    void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    void setParentView(ViewGroup parent) {
        this.parentView = parent;
    }

    /**
     * Recaching: fetches the next ad into the cache. Otherwise: fetches an ad for this view and
     * reports onAdLoaded or onFailed.
     */
    void loadAd() {
        if (loading) {
            return;
        }
        final String adUnitID = splashAd.getAdUnitID();
        if (TextUtils.isEmpty(adUnitID) || AdUtils.appContext == null) {
            Logger2.error("SplashAd load without adUnitID or before AdServices.init");
            failed(SDKCode.CODE_UNKNOWN_ERROR);
            return;
        }
        loading = true;
        BaseAdService.getInstance().requestAd(adUnitID, splashAd.getAdType(),
                AdConstants.adWidth, AdConstants.adHeight, new BaseAdService.AdCallback() {
                    @Override
                    public void onAdReceived(final JSONObject received) {
                        // On the worker thread: the image is fetched before anyone is told.
                        final boolean fetched = fetchImage(received);
                        if (fetched && recache) {
                            storeInCache(adUnitID, received);
                        }
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                if (!fetched) {
                                    failed(SDKCode.CODE_PRELOAD_FAILED);
                                } else if (!recache) {
                                    if (showInView(received, false) && listener != null) {
                                        listener.onAdLoaded();
                                    }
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

    /**
     * True when an ad is in the view. A showing loader looks in the cache first; when the cache
     * holds nothing usable it asks for the next ad, so a later start can show one.
     */
    boolean isReady() {
        if (ad != null) {
            return true;
        }
        if (recache || adView == null) {
            return false;
        }
        JSONObject cached = readCache(splashAd.getAdUnitID());
        if (cached != null && showInView(cached, true)) {
            return true;
        }
        requestNext();
        return false;
    }

    /**
     * Puts the view into the parent given by bindToParent. Without a ready ad, or without a
     * parent, the listener hears onFailed.
     */
    void showAd() {
        if (!isReady()) {
            failed(SDKCode.CODE_NOT_LOADED_OR_EXPIRED);
            return;
        }
        if (parentView == null) {
            Logger2.error("splashAd showAd without parent view");
            failed(SDKCode.CODE_UNKNOWN_ERROR);
            return;
        }
        ViewParent oldParent = adView.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(adView);
        }
        parentView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (fromCache) {
            // A cached ad is shown once; the next start needs the next one.
            removeCache(splashAd.getAdUnitID());
            requestNext();
        }
    }

    private void requestNext() {
        if (!nextRequested && !TextUtils.isEmpty(splashAd.getAdUnitID())) {
            nextRequested = true;
            splashAd.cacheNextAd();
        }
    }

    private boolean showInView(JSONObject candidate, boolean cached) {
        if (adView == null) {
            return false;
        }
        File image = imageFile(candidate);
        Bitmap bitmap = image == null ? null : BitmapUtils.decodeBitmap(image.getAbsolutePath(), -1, -1);
        if (bitmap == null) {
            if (cached) {
                removeCache(splashAd.getAdUnitID());
            }
            return false;
        }
        adView.setSplashImage(new BitmapDrawable(AdUtils.appContext.getResources(), bitmap));
        ad = candidate;
        fromCache = cached;
        return true;
    }

    private void failed(int code) {
        if (!recache && listener != null) {
            listener.onFailed(code);
        }
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (adView != null) {
            adView.cancelCountdown();
        }
        if (listener != null) {
            listener.onAdClose();
        }
    }

    private void report(String event) {
        BaseAdService.getInstance().reportEvent(splashAd.getAdUnitID(), ad == null ? null : ad.optString("adId", null),
                event, 0);
    }

    @Override
    public int getDelay() {
        return ad == null ? 5 : ad.optInt("delay", 5);
    }

    @Override
    public int getSkip() {
        return ad == null ? 0 : ad.optInt("skip", 0);
    }

    @Override
    public int getSkipControl() {
        return ad == null ? 1 : ad.optInt("skipControl", 1);
    }

    @Override
    public void onCountdownFinish() {
        close();
    }

    @Override
    public void onSkipClick() {
        report("skip");
        close();
    }

    /**
     * Reports the click; with a landing page the countdown stops, the page opens, and the splash
     * closes when the page does.
     */
    @Override
    public void onAdClick() {
        if (ad == null || closed) {
            return;
        }
        report("click");
        if (listener != null) {
            listener.onAdClick();
        }
        String clickUrl = BaseAdService.getInstance().resolveUrl(ad.optString("clickUrl", ""));
        if (!TextUtils.isEmpty(clickUrl)) {
            adView.cancelCountdown();
            boolean opened = AdUtils.openBrowser(clickUrl, new BrowserAdCallback() {
                @Override
                public void onClose() {
                    close();
                }
            });
            if (!opened) {
                close();
            }
        }
    }

    @Override
    public void onViewAttached() {
        if (!shown && ad != null) {
            shown = true;
            report("show");
            if (listener != null) {
                listener.onAdShowSuccess();
            }
        }
    }

    @Override
    public void onViewDetached() {
        if (adView != null) {
            adView.cancelCountdown();
        }
    }

    private static File imageFile(JSONObject candidate) {
        String imageUrl = candidate.optString("imageUrl", "");
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        return new File(FileUtils.getImageCacheDir(), imageUrl.hashCode() + ".png");
    }

    private static boolean fetchImage(JSONObject candidate) {
        File image = imageFile(candidate);
        if (image == null) {
            Logger2.error("splash ad without imageUrl");
            return false;
        }
        return BaseAdService.getInstance().download(candidate.optString("imageUrl"), image);
    }

    private static SharedPreferences prefs() {
        return AdUtils.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void storeInCache(String adUnitID, JSONObject candidate) {
        prefs().edit().putString(adUnitID, candidate.toString()).apply();
    }

    private static void removeCache(String adUnitID) {
        prefs().edit().remove(adUnitID).apply();
    }

    /**
     * The cached ad of a unit, or null when there is none or it has expired (then it is dropped).
     */
    private static JSONObject readCache(String adUnitID) {
        if (TextUtils.isEmpty(adUnitID) || AdUtils.appContext == null) {
            return null;
        }
        String json = prefs().getString(adUnitID, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject cached = new JSONObject(json);
            long expireTime = cached.optLong("expireTime", 0);
            if (expireTime > 0 && System.currentTimeMillis() > expireTime) {
                Logger2.debug("cached splash ad expired");
                removeCache(adUnitID);
                return null;
            }
            return cached;
        } catch (JSONException e) {
            removeCache(adUnitID);
            return null;
        }
    }
}
