package com.nordaza.ads.commonlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nordaza.ads.commonlib.ad.BaseAdService;

import org.json.JSONObject;

/**
 * 广告网页视图的基类：打开 JavaScript 与 DOM 存储，透明背景，无滚动条。
 * 子类设置自己的 WebViewClient 处理链接。
 */
public class BaseAdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public BaseAdWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Shows the ad's HTML; relative links have no base address.
     */
    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * The markup of a web ad: its "html", or else its "imageUrl" as a picture linking to its
     * "clickUrl". Null when it has neither.
     */
    public static String adMarkup(JSONObject ad) {
        String html = ad.optString("html", "");
        if (!TextUtils.isEmpty(html)) {
            return html;
        }
        String imageUrl = BaseAdService.getInstance().resolveUrl(ad.optString("imageUrl", ""));
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        String clickUrl = BaseAdService.getInstance().resolveUrl(ad.optString("clickUrl", ""));
        String img = "<img src=\"" + TextUtils.htmlEncode(imageUrl) + "\" style=\"width:100%;height:100%\"/>";
        if (!TextUtils.isEmpty(clickUrl)) {
            img = "<a href=\"" + TextUtils.htmlEncode(clickUrl) + "\">" + img + "</a>";
        }
        return "<html><body style=\"margin:0\">" + img + "</body></html>";
    }
}
