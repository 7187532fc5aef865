/*
 * Web view for the interstitial creative that hands page navigations to the inner listener instead
 * of loading them. setup installs a client that lets javascript: URLs through and passes every
 * other URL to the listener.
 */
package com.nordaza.ads.interstitial.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.view.BaseAdWebView;
import com.nordaza.ads.interstitial.listener.InterstitialInnerListener;

/**
 * 主的广告页面
 */
public class AdWebView extends BaseAdWebView {

    /**
     * 事件的监听
     */
    private InterstitialInnerListener listener;

    /**
     * 初始化广告页面
     *
     * @param context  Context类
     * @param listener 插页广告内部监听器
     */
    public AdWebView(Context context, InterstitialInnerListener listener) {
        super(context);
        setup(listener);
    }

    /**
     * 设置监听器
     *
     * @param listener 插页广告内部监听器
     */
    protected void setup(InterstitialInnerListener listener) {
        this.listener = listener;
        setWebViewClient(new WebViewClientImpl());
    }

    /**
	 * WebView Client
	 */
	private class WebViewClientImpl extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("shouldOverrideUrlLoading " + Uri.decode(url));

            // Returning false lets the WebView evaluate javascript: URLs itself.
            if (url.startsWith("javascript:")) {
                return false;
            }

            if (listener != null) {
                listener.handleUrl(url);
            }

            // Returning true stops the WebView from navigating to the URL, even when no listener
            // is set, in which case the URL is simply dropped.
            return true;

		}

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
