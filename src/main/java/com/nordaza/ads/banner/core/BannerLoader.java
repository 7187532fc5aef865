/*
 * Requests one banner ad for its unit, turns the answer into markup and loads it into the web
 * view, then reports the show and tells the listener. Server results come on the worker thread and
 * are moved to the main thread before any state or listener is touched. A stored ad marks the
 * loader ready and lets links work: the close link reports a close, and any other link reports a
 * click and opens the landing page. A web view must be set before a load completes, or the load
 * fails as a blank response.
 */
package com.nordaza.ads.banner.core;

import android.text.TextUtils;

import com.nordaza.ads.banner.listener.BannerAdListener;
import com.nordaza.ads.banner.listener.BannerWebListener;
import com.nordaza.ads.banner.view.BannerWebView;
import com.nordaza.ads.commonlib.SDKCode;
import com.nordaza.ads.commonlib.ad.BaseAdService;
import com.nordaza.ads.commonlib.util.AdConstants;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.view.BaseAdWebView;

import org.json.JSONObject;

/**
 * Loads a banner and shows it in its web view.
 *
 * Ad fields read: "adId", and "html" or "imageUrl"/"clickUrl" (BaseAdWebView.adMarkup). A link
 * in the banner opens the landing page; the link "bidm://close" closes the banner.
 */
public class BannerLoader implements BannerWebListener {

    private final BannerAd bannerAd;
    private BannerAdListener adListener = null;
    private BannerWebView webView = null;
    private JSONObject ad = null;
    /**
     * Stops overlapping requests: a second loadAd before the answer arrives is ignored, and both
     * result paths clear it on the main thread.
     */
    private boolean loading = false;

    public BannerLoader(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The web view the banner is shown in (BannerAdView makes it).
     */
    public void setWebView(BannerWebView webView) {
        this.webView = webView;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        if (loading) {
            return;
        }
        loading = true;
        BaseAdService.getInstance().requestAd(bannerAd.getAdUnitID(), bannerAd.getAdType(),
                bannerAd.getAdWidth(), bannerAd.getAdHeight(), new BaseAdService.AdCallback() {
                    @Override
                    public void onAdReceived(final JSONObject received) {
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                show(received);
                            }
                        });
                    }

                    @Override
                    public void onAdFailed(final int code) {
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                if (adListener != null) {
                                    adListener.onAdShowFailed(code, bannerAd);
                                }
                            }
                        });
                    }
                });
    }

    private void show(JSONObject received) {
        String html = BaseAdWebView.adMarkup(received);
        // Missing markup or no view is reported as a blank response; ad stays null, so isReady
        // stays false and links are ignored.
        if (TextUtils.isEmpty(html) || webView == null) {
            Logger2.error("banner ad without content or view");
            if (adListener != null) {
                adListener.onAdShowFailed(SDKCode.CODE_BLANK_RESPONSE, bannerAd);
            }
            return;
        }
        // Stored before the report so the show event carries this ad's id.
        ad = received;
        webView.loadHtml(html);
        report("show");
        if (adListener != null) {
            adListener.onAdShowSuccess(bannerAd);
        }
    }

    @Override
    public void onUrlClick(String url) {
        // Links that arrive before an ad is shown, or after destroy, do nothing.
        if (ad == null) {
            return;
        }
        if ((AdConstants.COMMAND_SCHEME + "close").equals(url)) {
            report("close");
            if (adListener != null) {
                adListener.onAdClose(bannerAd);
            }
            return;
        }
        report("click");
        if (adListener != null) {
            adListener.onAdClick(bannerAd);
        }
        // A link starting with a single '/' is made absolute against the server address.
        AdUtils.openBrowser(BaseAdService.getInstance().resolveUrl(url), null);
    }

    private void report(String event) {
        // An ad without "adId" is reported with a null id.
        BaseAdService.getInstance().reportEvent(bannerAd.getAdUnitID(), ad == null ? null : ad.optString("adId", null),
                event, 0);
    }

    public void destroy() {
        // Clearing these turns later clicks into no-ops and silences a load that finishes
        // afterwards.
        ad = null;
        adListener = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
