package com.nordaza.ads.video.core;

import com.nordaza.ads.commonlib.util.AdConstants;
import com.nordaza.ads.commonlib.util.Logger2;

import org.json.JSONObject;

/**
 * Between the video detail page and the player. The page gets the ad's data through
 * Bid_M.setData and sends commands by navigating: "bidm://close", "bidm://replay", a deep link
 * "open://&lt;class&gt;", an ".apk" link (download), or any other link (landing page).
 */
class JsBridge {

    private final VideoWebView webView;
    private WebViewListener listener = null;

    JsBridge(VideoWebView webView) {
        this.webView = webView;
    }

    void setWebviewListener(WebViewListener listener) {
        this.listener = listener;
    }

    JSONObject getJsData() {
        JSONObject data = listener == null ? null : listener.getJsData();
        return data == null ? new JSONObject() : data;
    }

    boolean isLandscapeInFullVideo() {
        return listener != null && listener.isLandscape();
    }

    void onPageLoaded() {
        Logger2.debug("video detail page loaded " + webView.getUrl());
        if (listener != null) {
            listener.onPageLoaded();
        }
    }

    void handleUrl(String url) {
        if (listener == null || url == null) {
            return;
        }
        if (url.equals(AdConstants.COMMAND_SCHEME + "close")) {
            listener.onWebClose();
        } else if (url.equals(AdConstants.COMMAND_SCHEME + "replay")) {
            listener.onWebReplay();
        } else if (url.startsWith("open://")) {
            listener.onWebDeepLink(url);
        } else if (url.toLowerCase().endsWith(".apk")) {
            listener.onWebDownload(url);
        } else {
            listener.onWebOpen(url);
        }
    }
}
