/*
 * Layout that holds the interstitial's web view at full size, loads HTML strings into it, and
 * reports window attach and detach to the inner listener. The web view uses that same listener for
 * URL clicks.
 */
package com.nordaza.ads.interstitial.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.interstitial.listener.InterstitialInnerListener;

/**
 * 广告的主要view
 */
public class InterstitialAdView extends RelativeLayout {

    /**
     * 广告的内嵌网页
     */
    private AdWebView webView = null;

    /**
     * 插页广告内部监听器
     */
    private InterstitialInnerListener listener = null;

    /**
     * 初始化广告
     *
     * @param adContext 上下文
     * @param listener  插页广告内部监听器
     */
    public InterstitialAdView(Context adContext, InterstitialInnerListener listener) {
        super(adContext);

        // 网页
        webView = new AdWebView(adContext.getApplicationContext(),listener);
        this.listener = listener;

        addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 加载HTML
     *
     * @param html HTML
     */
    public void loadHtml(String html) {
        Logger2.debug("load" + html);
        String mime = "text/html";
        String encoding = "UTF-8";
        // With a null base URL the WebView uses about:blank as the page's base.
        webView.loadDataWithBaseURL(null, html, mime, encoding, null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
		// These callbacks fire on every attach and detach, so a listener may see them more than
		// once for one view.
		if (listener != null) {
			listener.onAdViewAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
		if (listener != null) {
			listener.onAdViewDetached();
        }
    }

}
