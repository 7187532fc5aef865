/*
 * Carries one native ad from request to display. load asks BaseAdService for the ad, optionally
 * fetches its images on the worker thread, then stores the JSON and notifies the listener inside
 * runOnMain. The getters read that stored JSON and throw NativeAdException when nothing is loaded
 * or a field is empty. Once registerView has hooked a NativeAdView up, its attach and click
 * callbacks report the show and the click against the stored ad.
 */
package com.nordaza.ads.nativead.core;

import android.text.TextUtils;

import com.nordaza.ads.commonlib.SDKCode;
import com.nordaza.ads.commonlib.ad.BaseAdService;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.FileUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.nativead.NativeAdException;
import com.nordaza.ads.nativead.NativeAdView;
import com.nordaza.ads.nativead.NativeImage;
import com.nordaza.ads.nativead.listener.NativeAdListener;
import com.nordaza.ads.nativead.listener.NativeInnerListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the content of one native ad; the app lays it out in a NativeAdView.
 *
 * Ad fields read: "adId", "title", "description", "buttonText", "images" (array of URLs),
 * "iconUrl", "logoUrl", "clickUrl". Unless image preloading is off, every image is fetched into
 * FileUtils.getImageCacheDir() (named url.hashCode() + ".png", where NativeImage reads it) before
 * the ad counts as loaded.
 */
class NativeAdLoader implements NativeInnerListener {

    private final NativeAd nativeAd;
    private NativeAdListener listener = null;
    private JSONObject ad = null;
    /**
     * Set while a request runs and cleared on the main thread in both outcomes.
     */
    private boolean loading = false;
    /**
     * Set on the first attach with an ad and not cleared by later loads, so this loader reports at
     * most one show.
     */
    private boolean shown = false;

    NativeAdLoader(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    boolean isLoaded() {
        return ad != null;
    }

    void load() {
        // Only a running request is refused; a loaded ad may be reloaded and is replaced on
        // success.
        if (loading) {
            return;
        }
        loading = true;
        BaseAdService.getInstance().requestAd(nativeAd.getAdUnitID(), nativeAd.getAdType(), 0, 0,
                new BaseAdService.AdCallback() {
                    @Override
                    public void onAdReceived(final JSONObject received) {
                        // On the worker thread, so the images are fetched before the app hears.
                        final boolean fetched = !nativeAd.isPreloadImageResource() || fetchImages(received);
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                // On a failed fetch the previous ad, if any, stays in place.
                                if (!fetched) {
                                    failed(SDKCode.CODE_PRELOAD_FAILED);
                                    return;
                                }
                                ad = received;
                                if (listener != null) {
                                    listener.onReceiveAd(nativeAd);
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
        if (listener != null) {
            listener.onFailed(nativeAd, code);
        }
    }

    /**
     * Fetches the images array first, then icon, then logo; empty URLs are skipped, and the first
     * failed download fails the whole ad, leaving later files unfetched.
     */
    private static boolean fetchImages(JSONObject received) {
        List<String> urls = new ArrayList<>();
        JSONArray images = received.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                urls.add(images.optString(i));
            }
        }
        // Example: images ["a", "b"], an empty iconUrl and logoUrl "c" give downloads of a, b and
        // c; a repeated URL is fetched again into the same file.
        urls.add(received.optString("iconUrl", ""));
        urls.add(received.optString("logoUrl", ""));
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // String.hashCode may be negative, so a name can start with a minus sign; the name
            // depends on the full URL string.
            File target = new File(FileUtils.getImageCacheDir(), url.hashCode() + ".png");
            if (!BaseAdService.getInstance().download(url, target)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every getter goes through here, so all of them throw the same exception before a load
     * completes.
     */
    private JSONObject loaded() throws NativeAdException {
        if (ad == null) {
            throw new NativeAdException("NativeAd is not loaded");
        }
        return ad;
    }

    private String text(String field) throws NativeAdException {
        // A missing field and an empty one are treated alike: both throw.
        String value = loaded().optString(field, "");
        if (TextUtils.isEmpty(value)) {
            throw new NativeAdException("NativeAd has no " + field);
        }
        return value;
    }

    String getTitle() throws NativeAdException {
        return text("title");
    }

    String getDescription() throws NativeAdException {
        return text("description");
    }

    String getButtonContent() throws NativeAdException {
        return text("buttonText");
    }

    List<NativeAd.Image> getImages() throws NativeAdException {
        JSONArray images = loaded().optJSONArray("images");
        // A missing or empty array throws; otherwise each entry is wrapped in order, read with
        // optString.
        if (images == null || images.length() == 0) {
            throw new NativeAdException("NativeAd has no images");
        }
        List<NativeAd.Image> list = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            list.add(new NativeImage(images.optString(i)));
        }
        return list;
    }

    NativeAd.Image getIconImage() throws NativeAdException {
        // Icon and logo need a non-empty URL, so an ad without them throws here even though
        // preloading skipped them.
        return new NativeImage(text("iconUrl"));
    }

    NativeAd.Image getLogoImage() throws NativeAdException {
        return new NativeImage(text("logoUrl"));
    }

    /**
     * The view reports its attach (counted once as the ad's show) and its clicks here.
     */
    void registerView(NativeAdView view) {
        view.setNativeAdListener(this);
        // The loader keeps no reference to the view, so registering another view hooks that one up
        // as well.
        view.setOnClickListener(view);
    }

    private void report(String event) {
        // adId is read from the current ad, so reports after a reload carry the new ad's ID.
        BaseAdService.getInstance().reportEvent(nativeAd.getAdUnitID(), ad == null ? null : ad.optString("adId", null),
                event, 0);
    }

    @Override
    public void onAdViewAttached() {
        // An attach before the load finishes reports nothing, and since shown stays false, a later
        // attach can still count.
        if (ad != null && !shown) {
            shown = true;
            report("show");
        }
    }

    @Override
    public void onAdViewDetached() {
        // Detaching ends nothing; the ad stays loaded.
        Logger2.debug("NativeAdView detached");
    }

    @Override
    public void onAdViewClick() {
        if (ad == null) {
            return;
        }
        // The click is reported before the landing page opens; no browser callback is kept.
        report("click");
        AdUtils.openBrowser(BaseAdService.getInstance().resolveUrl(ad.optString("clickUrl", "")), null);
    }
}
