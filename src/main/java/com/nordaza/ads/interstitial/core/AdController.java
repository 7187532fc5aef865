/*
 * Runs each interstitial through IDLE, LOADING, READY and SHOWING. loadAd requests the ad, turns
 * it into markup on the main thread and loads it into the InterstitialAdView before reporting
 * READY, so setAdView has to run before a result arrives. The view reports attach, detach and link
 * events back through InterstitialInnerListener, and the first attach after a load counts as the
 * show. closed is the single exit path: it dismisses any dialog, reports the close and returns to
 * IDLE.
 */
package com.nordaza.ads.interstitial.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.SDKCode;
import com.nordaza.ads.commonlib.ad.BaseAdService;
import com.nordaza.ads.commonlib.util.AdConstants;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.view.BaseAdWebView;
import com.nordaza.ads.interstitial.listener.InterstitialInnerListener;
import com.nordaza.ads.interstitial.listener.InterstitialListener;
import com.nordaza.ads.interstitial.view.InterstitialAdView;

import org.json.JSONObject;

/**
 * Loads an interstitial and shows it, either in a full-screen dialog over the activity given to
 * AdServices.init (showAd) or in the app's own layout (InterstitialAd.getAdView).
 *
 * Ad fields read: "adId", and "html" or "imageUrl"/"clickUrl" (BaseAdWebView.adMarkup). A link
 * in the ad opens the landing page; the link "bidm://close" closes the ad, as does Back in the
 * dialog.
 */
class AdController implements InterstitialInnerListener {

    /**
     * LOADING and SHOWING refuse new loads; READY and IDLE accept them.
     */
    enum State {
        IDLE, LOADING, READY, SHOWING
    }

    final State showState = State.SHOWING;

    private final InterstitialAd interstitialAd;
    private InterstitialListener listener = null;
    private InterstitialAdView adView = null;
    /**
     * Moved by loadAd, failed, showAd, onAdViewAttached and closed, and by setState from outside
     * the class.
     */
    private State state = State.IDLE;
    /**
     * Non-null from a successful load until closed; handleUrl, closed and onAdViewAttached do
     * nothing without it.
     */
    private JSONObject ad = null;
    /**
     * Only set while showAd's dialog is up; an ad in the app's own layout leaves it null.
     */
    private Dialog dialog = null;
    /**
     * Reset per load so the show is reported once per loaded ad.
     */
    private boolean shown = false;

    AdController(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    void setAdView(InterstitialAdView adView) {
        this.adView = adView;
    }

    void setState(State state) {
        this.state = state;
    }

    boolean isReady() {
        // A showing ad is not ready; only a loaded ad that has not yet attached is.
        return state == State.READY;
    }

    void loadAd() {
        // A READY ad may be reloaded; its markup and data are replaced when the new one arrives.
        if (state == State.LOADING || state == State.SHOWING) {
            Logger2.debug("interstitial is " + state + ", load ignored");
            return;
        }
        state = State.LOADING;
        BaseAdService.getInstance().requestAd(interstitialAd.getAdUnitID(), interstitialAd.getAdType(),
                AdConstants.adWidth, AdConstants.adHeight, new BaseAdService.AdCallback() {
                    @Override
                    public void onAdReceived(final JSONObject received) {
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // adMarkup returns null when the ad has neither html nor imageUrl,
                                // which is reported as a blank response.
                                String html = BaseAdWebView.adMarkup(received);
                                if (TextUtils.isEmpty(html)) {
                                    failed(SDKCode.CODE_BLANK_RESPONSE);
                                    return;
                                }
                                ad = received;
                                shown = false;
                                // The markup goes into the view before READY is set, so a show
                                // right after onAdLoaded finds the content already loading.
                                adView.loadHtml(html);
                                state = State.READY;
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailed(final int code) {
                        BaseAdService.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                failed(code);
                            }
                        });
                    }
                });
    }

    private void failed(int code) {
        // Back to IDLE so loadAd can be called again.
        state = State.IDLE;
        if (listener != null) {
            listener.onAdShowFailed(code);
        }
    }

    /**
     * Shows the ad in a full-screen dialog over the activity AdServices.init was given.
     */
    void showAd() {
        Activity activity = AdManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            Logger2.error("interstitial showAd without a live activity");
            if (listener != null) {
                listener.onAdShowFailed(SDKCode.CODE_UNKNOWN_ERROR);
            }
            return;
        }
        // SHOWING is set before the dialog exists, so loadAd is refused from here until closed.
        state = State.SHOWING;
        // A view can have only one parent; the ad view must leave an app layout before the dialog
        // takes it, or setContentView would throw.
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The translucent full-screen theme and transparent window background let the web view's
        // transparent background show the activity underneath.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back cancels the dialog, which ends the ad through closed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                closed();
            }
        });
        dialog.show();
    }

    private void closed() {
        if (dialog != null) {
            // The field is cleared and the cancel listener removed before dismissing, so a second
            // closed call finds no dialog to dismiss again.
            Dialog d = dialog;
            dialog = null;
            d.setOnCancelListener(null);
            d.dismiss();
        }
        // With no ad, only the dialog is torn down, so a close is never reported twice.
        if (ad == null) {
            return;
        }
        // The close is reported before ad is cleared, as report reads adId from it.
        report("close");
        ad = null;
        state = State.IDLE;
        if (listener != null) {
            listener.onAdClose();
        }
    }

    private void report(String event) {
        BaseAdService.getInstance().reportEvent(interstitialAd.getAdUnitID(), ad == null ? null : ad.optString("adId", null),
                event, 0);
    }

    @Override
    public void handleUrl(String url) {
        if (ad == null) {
            return;
        }
        // Checked before the click report, so the close link never counts as a click.
        if ((AdConstants.COMMAND_SCHEME + "close").equals(url)) {
            closed();
            return;
        }
        report("click");
        if (listener != null) {
            listener.onAdClick();
        }
        // No browser callback, so closing the landing page leaves the ad as it is.
        AdUtils.openBrowser(BaseAdService.getInstance().resolveUrl(url), null);
    }

    @Override
    public void onAdViewAttached() {
        // Also sets SHOWING for an ad placed in the app's own layout, where showAd is never
        // called.
        if (ad != null && !shown) {
            shown = true;
            state = State.SHOWING;
            report("show");
            if (listener != null) {
                listener.onAdShowSuccess();
            }
        }
    }

    @Override
    public void onAdViewDetached() {
        // Detaching ends nothing; the ad stays current until closed runs.
        Logger2.debug("interstitial view detached");
    }
}
