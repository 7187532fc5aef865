/*
 * Shows an ad's HTML page in a transparent WebView with JavaScript and DOM storage enabled, with
 * navigation handled by a JsBridge. Any URL the page navigates to that is not a javascript: URL
 * goes to the bridge instead of loading. When a page finishes, the bridge is told, then the
 * display mode, a deep-link status and the bridge's data are pushed into the page's Bid_M object
 * as javascript: URLs posted to the main thread. setDeepLink must be called before the page
 * finishes for that check to see it.
 */
package com.nordaza.ads.video.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;

public class VideoWebView extends WebView {

  private JsBridge bridge = null;

  private boolean pageLoaded = false;
  private String deepLink = "";

  private Handler mainHandler = new Handler(Looper.getMainLooper());

  public VideoWebView(Context context, WebViewListener listener) {
    super(context);
    configureSettings();
    setup(listener);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void configureSettings() {
    WebSettings settings = getSettings();
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setAllowFileAccess(true);
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setSupportMultipleWindows(false);
    settings.setUseWideViewPort(true);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setSavePassword(true);
    settings.setSaveFormData(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setDomStorageEnabled(true);
    setHorizontalScrollbarOverlay(false);
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollbarOverlay(false);
    setVerticalScrollBarEnabled(false);
    setBackgroundColor(Color.TRANSPARENT);
    setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
  }

  /**
   * The bridge gets this view and the listener; PageClient routes navigation and page-finished
   * events to it.
   */
  protected void setup(WebViewListener listener) {
    bridge = new JsBridge(this);
    bridge.setWebviewListener(listener);
    setWebViewClient(new PageClient());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
  }

  public void setDeepLink(String deepLink) {
    this.deepLink = deepLink;
  }

  /**
   * The posts run in order on the main looper: switchScenes, then the deep-link status when a deep
   * link is set and can be handled, then setData.
   */
  private void onPageReady() {
    notifyDisplayMode();
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!TextUtils.isEmpty(deepLink)) {
          String className = deepLink.replace("open://", "");
          if (AdUtils.canHandleDeepLink(getContext(), className)) {
            loadUrl("javascript:Bid_M.parasitifer({'status':'dplink'});");
          }
        }
      }
    });
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        sendDataToJs();
      }
    });
  }

  private void sendDataToJs() {
    String jsonData = bridge.getJsData().toString();
    Logger2.log("setJsData " + jsonData);
    loadUrl("javascript:Bid_M.setData(" + jsonData + ");");
  }

  /**
   * Does nothing before the first page finishes; it passes 2 to switchScenes when the bridge
   * reports landscape in full video, and 1 otherwise.
   */
  public void notifyDisplayMode() {
    if (pageLoaded) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          Logger2.log("setVideoDisplayMode isLandScapeInFullVideo " + bridge.isLandscapeInFullVideo());

          String url =
              "javascript:Bid_M.switchScenes(" + ((bridge.isLandscapeInFullVideo() ? 2 : 1)) + ");";
          
          loadUrl(url);
        }
      });
    }
  }

  private class PageClient extends WebViewClient {

    /**
     * Returning false lets javascript: URLs load normally; every other URL is consumed by the
     * bridge and not loaded.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger2.log("shouldOverrideUrlLoading " + Uri.decode(url));
      if (url.startsWith("javascript:")) {
        return false;
      }
      bridge.handleUrl(url);
      return true;

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      bridge.onPageLoaded();
      // Set before onPageReady because notifyDisplayMode checks it.
      pageLoaded = true;
      onPageReady();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      super.onReceivedSslError(view, handler, error);
    }

  }

}
