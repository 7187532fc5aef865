/*
 * Shows a web page named in the launching intent inside a WebView and, when the intent allows it,
 * lets the user share that page. onCreate sets the title bar from the intent extras, then
 * loadUrlFromIntent configures the WebView and loads the URL with session and user id headers.
 * After each page load, ShareWebViewClient runs a script that reads the page's share_description
 * element and passes its text back through JsShareBridge into shareDescription. Page titles
 * reported by the chrome client replace title. onShareClick depends on both fields, and only shows
 * a wait toast until shareDescription has been filled.
 */
package com.valrevio.zzm.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralriro.tool.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.qr.QrCodeUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.view.TitleShareBar;

import java.util.HashMap;
import java.util.Map;

public class AdWebViewActivity extends ShareBaseActivity implements View.OnClickListener{

    protected WebView webView;
    private TitleShareBar titleShareBar;
    /**
     * Starts as the intent title or a default, is overwritten by every page title the WebView
     * reports, and is the title the share dialog shows.
     */
    private String title;
    private ShareDialog shareDialog;
    /**
     * Written by page script through JsShareBridge.showSource; while it is null or empty, sharing
     * is refused with a toast.
     */
    private String shareDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_webview);
        webView = (WebView) findViewById(R.id.web_view);
        titleShareBar = (TitleShareBar) findViewById(R.id.titleShareBar);
        title = getIntent().getStringExtra("title");
        boolean canShare = getIntent().getBooleanExtra("canShare", false);
        if (TextUtils.isEmpty(title)) {
            title = "介绍";
        }
        // With sharing on, the intent title is cleared so the bar stays blank until the page
        // reports its own title, and the bar's actions are bound here so onClick receives the
        // share icon.
        if(canShare){
            title = "";
            titleShareBar.bindActions(this);
        }else{
            titleShareBar.hideShareButton();
        }
        titleShareBar.renderTitle(title);

        loadUrlFromIntent();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        final WebSettings wsetting = webView.getSettings();
        wsetting.setUseWideViewPort(true);
        wsetting.setLoadWithOverviewMode(true);
        wsetting.setJavaScriptEnabled(true);
        // Registered under local_obj, the same name the onPageFinished script calls, so page
        // script can reach showSource.
        webView.addJavascriptInterface(new JsShareBridge(), "local_obj");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                title = webTitle;
                titleShareBar.renderTitle(webTitle);
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new ShareWebViewClient());
    }

    protected void loadUrlFromIntent() {
        final String url = getIntent().getStringExtra("url");
        // A blank URL leaves the WebView unconfigured and empty.
        if (StringUtil.isNotBlank(url)) {
            initWebView();
            loadUrlWithHeaders(url);
            webView.requestFocus();
        }
    }

    private void loadUrlWithHeaders(String url) {
        UserManager um = UserManager.getInstance();
        String sid = um.getSessionId();
        Long uid = um.getUserId();
        Map<String, String> header = new HashMap<String, String>();
        // Only part of the session id is sent, as cut by indexSubstring with 8; the user id goes
        // through String.valueOf, so a null id is sent as the text "null".
        header.put("app-p-sid", StringUtil.indexSubstring(sid, 8));
        header.put("app-p-uid", String.valueOf(uid));
        webView.loadUrl(url, header);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WebViewScreen"); // 统计页面



        MobclickAgent.onResume(this);          // 统计时长

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume, so the page name must match the one used
        // there.
        MobclickAgent.onPageEnd("WebViewScreen");



        MobclickAgent.onPause(this);
    }

    class JsShareBridge {

        @JavascriptInterface
        public void showSource(String description) {
            shareDescription = description;
        }
    }

    final class ShareWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isJumped = false;
            if (url.contains("qr.html?crcode=")) {
                QrCodeUtils.startResultActivityByQRCode(AdWebViewActivity.this, null, url, false, false, false);
                isJumped = true;
            }
            return isJumped;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, so moving to another page refreshes shareDescription
            // from that page's element.
            view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('share_description').innerText);");
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right icon triggers sharing.
        if(R.id.ivRight == v.getId()){
            onShareClick();
        }
    }

    public void onShareClick() {
        // Visitors get no response at all.
        if (!UserManager.getInstance().isVisitor()) {
            if (TextUtils.isEmpty(shareDescription)) {
                CustomToast.showToast("请耐心等待加载..");
            } else {
                // The dialog is built once and reused; getSocialShareMedia reads shareDescription
                // and the user id each time a platform is picked, so later pages still reach it,
                // while the title is set again below before every show.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(AdWebViewActivity.this) {
                        @Override
                        public ShareMedia getSocialShareMedia(int platform) {
                            ShareMedia shareMedia = new ShareMedia(AdWebViewActivity.this, null);
                            // Every platform code, listed or not, gets the page's description as
                            // its content.
                            switch (platform) {
                                case 100:
                                case 300:
                                {
                                    shareMedia.setContent(shareDescription);
                                    break;
                                }

                                default:
                                    shareMedia.setContent(shareDescription);
                                    break;
                            }
                            // The target link carries the current user's id as a query parameter.
                            shareMedia.setTargetUrl("http://qr.share.example/timeaxis/index.htm?userid="
                                    + UserManager.getInstance().getUserId());
                            return shareMedia;
                        }

                    };
                }
                shareDialog.setTitle(title);
                shareDialog.show();
            }


        }
    }



}
