/*
 * Builds a banner view as wide as the screen and starts loading its ad as soon as it is
 * constructed; the web view made here is handed to the ad's controller and added as the only child
 * before the load begins.
 */
package com.nordaza.ads.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordaza.ads.banner.core.BannerAd;
import com.nordaza.ads.banner.listener.BannerAdListener;
import com.nordaza.ads.banner.view.BannerWebView;
import com.nordaza.ads.commonlib.AdManager;

/**
 * 横幅广告视图：创建即加载广告位的横幅，加载成功后回调 onAdShowSuccess，
 * 由应用把本视图放到界面上。宽为屏幕宽，高按 320x50 的比例。
 */
public class BannerAdView extends FrameLayout {

    private final BannerAd bannerAd;

    public BannerAdView(Context context, String adUnitID) {
        super(context);
        AdManager.getInstance().init();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // Integer math keeps the 320x50 ratio, rounded down: a 1080-pixel-wide screen gives 1080 *
        // 50 / 320 = 168 pixels.
        int height = width * 50 / 320;
        bannerAd = new BannerAd(adUnitID, width, height);
        BannerWebView webView = new BannerWebView(context, bannerAd.getController());
        bannerAd.getController().setWebView(webView);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        bannerAd.loadAd();
    }

    public void setAdListener(BannerAdListener listener) {
        bannerAd.setAdListener(listener);
    }
}
