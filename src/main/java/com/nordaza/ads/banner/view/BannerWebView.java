/*
 * WebView for banner content that takes over every navigation. A javascript: URL is left to run in
 * the page. Any other URL is cancelled and passed to the listener given at construction, which
 * handles the click.
 */
package com.nordaza.ads.banner.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordaza.ads.banner.listener.BannerWebListener;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.view.BaseAdWebView;

/**
 * 广告内容视图
 */
public class BannerWebView extends BaseAdWebView {

    private BannerWebListener listener;

    public BannerWebView(Context context, BannerWebListener rotation) {
        super(context);
        this.setup(rotation);
    }

    protected void setup(BannerWebListener rotation) {
        this.listener = rotation;
        this.setWebViewClient(new BannerWebViewClient());
    }

    private class BannerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("shouldOverrideUrlLoading " + Uri.decode(url));

            boolean shouldOverride;
            // Returning false lets the WebView run javascript: URLs itself, so script calls from
            // the ad keep working.
            if (url.startsWith("javascript:")) {
                shouldOverride = false;
            } else {
                shouldOverride = true;

                // With no listener the navigation is still cancelled, so a click then does
                // nothing.
                if (listener != null) {
                    listener.onUrlClick(url);
                }
            }
            return shouldOverride;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
