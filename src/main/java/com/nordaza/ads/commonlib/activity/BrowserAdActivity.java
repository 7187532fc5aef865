/*
 * Full-screen in-app browser for ad landing pages, driven by the static url and callback set
 * before the activity starts. onCreate builds the whole layout in code: a title bar with back,
 * title and close, and a WebView below it that loads url. http links that don't end in .apk stay
 * in the WebView. Other links go out as an ACTION_VIEW intent, and then the activity finishes.
 * callback.onClose fires on the close button, on back press and before a link is handed off.
 * onDestroy clears the static callback.
 */
package com.nordaza.ads.commonlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.ads.commonlib.callback.BrowserAdCallback;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.BitmapUtils;
import com.nordaza.ads.commonlib.util.Logger2;

/**
 * 广告跳转浏览器
 */
public class BrowserAdActivity extends Activity {

    /**
     * Static and read only once, in onCreate, so it must be set before the activity is started.
     */
    public static String url = "";
    /**
     * Static, so it is shared by every instance. It is cleared in onDestroy, so each launch must
     * set it again.
     */
    public static BrowserAdCallback callback = null;

    /**
     * Kept for the error toast shown when an external link can't be opened.
     */
    private Context activityContext;

    private WebView webView = null;

    private LinearLayout rootLayout = null;
    private RelativeLayout titleBar = null;

    // 左上角的back图标.
    private ImageView backButton = null;
    // 右上角的close图标.
    private ImageView closeButton = null;


    private TextView titleView = null;

    // 系列常量定义.
    private final int defaultSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;

        // Window features must be requested before setContentView, which runs at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 创建一个根内容View:
        rootLayout = new LinearLayout(this.getApplicationContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // 添加标题区:
        titleBar = new RelativeLayout(this.getApplicationContext());
        // A 5dp padding, converted to pixels for the current screen density.
        int pad = AdUtils.dipToPx(AdUtils.appContext, 5);
        titleBar.setPadding(pad, pad, pad, pad);
        titleBar.setBackgroundColor(Color.WHITE);
        rootLayout.addView(titleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 1.左边的『←』,实现后退功能.
        backButton = new ImageView(AdUtils.appContext);
        BitmapDrawable leftM = new BitmapDrawable(BitmapUtils.loadBitmap(this, "mob_back"));
        backButton.setImageDrawable(leftM);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AdUtils.dipToPx(AdUtils.appContext, 20),
                AdUtils.dipToPx(AdUtils.appContext, 20));
        // -1 is RelativeLayout.TRUE, the value that turns on a verb rule such as
        // ALIGN_PARENT_LEFT.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        titleBar.addView(backButton, layoutParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history instead of leaving the activity.
                if (webView != null) {
                    webView.goBack();
                }
            }
        });

        // 2.右边的X,用于关闭整个页面
        closeButton = new ImageView(AdUtils.appContext);
        BitmapDrawable rightM = new BitmapDrawable(BitmapUtils.loadBitmap(this, "mob_close"));
        closeButton.setImageDrawable(rightM);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(AdUtils.dipToPx(AdUtils.appContext, defaultSize),
                AdUtils.dipToPx(AdUtils.appContext, defaultSize));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        titleBar.addView(closeButton, layoutParams2);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes first, and then the callback is told it closed.
                finish();

                if (callback != null) {
                    callback.onClose();
                }
            }
        });

        //3.标题的TextView,用于显示当前页面的标题
        titleView = new TextView(AdUtils.appContext);
        titleView.setTextColor(0xff030303);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleView, titleParams);

        // 添加WebView:
        webView = new WebView(getApplicationContext());
        this.configureWebView(webView);
        rootLayout.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        webView.loadUrl(url);

        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                super.onReceivedTitle(view, titleStr);
                // The title bar shows the title reported by whichever page is currently loaded.
                titleView.setText(titleStr);
            }
        });

        // The back icon starts hidden; onPageFinished shows it only once history exists.
        backButton.setVisibility(View.INVISIBLE);

        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            // 非 http 链接或 apk 链接交给系统处理
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;

                // startsWith("http") also matches https. A page link stays here (false), while a
                // URL ending in ".apk" or using a scheme such as tel: is sent to the system
                // (true).
                if (url.startsWith("http") && !url.endsWith(".apk")) {
                    Logger2.debug("shouldOverrideUrlLoading  " + url);
                    result = false;
                } else {
                    Logger2.debug("shouldOverrideUrlLoading   openNativeIntent:" + url);
                    openNativeIntent(url);
                    result = true;
                }

                return result;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error is not loaded; the error is
                // only logged.
                handler.cancel();

                Logger2.error("onReceivedSslError:" + error.toString() + ", code:" + error.getPrimaryError());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This is rechecked after every page load, so the icon follows the current history
                // state.
                backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        this.setContentView(rootLayout);
    }

    /**
     * Turns on gesture zoom without on-screen controls, a wide viewport, JavaScript and DOM
     * storage. Media may autoplay from API 17; from API 21 a secure page loads no insecure scripts.
     */
    private void configureWebView(WebView webView) {
        // With a null view, no settings are applied.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            //这个属性将WebView设置为支持JavaScript
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent before destroy, so the layout no longer holds a
        // destroyed WebView.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ViewGroup rootView = (ViewGroup) parent;
                rootView.removeView(webView);
            }

            webView.destroy();
            webView = null;
        }

        // Clearing the static callback stops a closed browser from reporting again through a
        // listener kept from this launch.
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour finishes the activity; the callback is notified after that.
        super.onBackPressed();
        if (callback != null) {
            callback.onClose();
        }
    }

    /**
     * The callback hears onClose before the launch is tried. The activity finishes whether the
     * intent starts or fails, and a failure shows an "Open Error" toast.
     */
    private void openNativeIntent(String launch_url) {
        if (callback != null) {
            callback.onClose();
        }

        Uri uri = Uri.parse(launch_url);

        try {
            Logger2.debug("launch_url " + uri);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the external app open in its own task, apart from this browser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AdUtils.showToast(activityContext, "Open Error");
        }

        this.finish();
    }
}
