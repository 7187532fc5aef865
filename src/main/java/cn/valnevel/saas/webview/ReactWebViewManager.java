package cn.valnevel.saas.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * React Native's web view under the shell's own component name "SaasWebView", with what the stock
 * one lacks on Android: a page's file input opens the system picker of the current activity, and
 * the picked files go back to the page.
 */
public class ReactWebViewManager extends com.facebook.react.views.webview.ReactWebViewManager {

    public static final String REACT_CLASS = "SaasWebView";

    /** Request code of the file picker started for a page. */
    static final int REQUEST_FILE_CHOOSER = 3021;

    private final Map<WebView, FileChooserClient> mClients = new WeakHashMap<>();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = super.createViewInstance(reactContext);
        FileChooserClient client = new FileChooserClient(reactContext);
        webView.setWebChromeClient(client);
        reactContext.addActivityEventListener(client);
        mClients.put(webView, client);
        return webView;
    }

    @Override
    public void onDropViewInstance(WebView webView) {
        FileChooserClient client = mClients.remove(webView);
        if (client != null) {
            client.cancel();
            ((ThemedReactContext) webView.getContext()).removeActivityEventListener(client);
        }
        super.onDropViewInstance(webView);
    }

    /**
     * The page's chrome client: geolocation is granted as in the stock web view, and a file input
     * starts the picker the page describes.
     */
    static class FileChooserClient extends WebChromeClient implements ActivityEventListener {
        private final ThemedReactContext mReactContext;
        private ValueCallback<Uri[]> mPending;

        FileChooserClient(ThemedReactContext reactContext) {
            mReactContext = reactContext;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Activity activity = mReactContext.getCurrentActivity();
            if (activity == null) {
                return false;
            }
            // A page waits for one answer at a time; an earlier one still open is answered empty.
            cancel();
            mPending = filePathCallback;
            try {
                activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
            } catch (ActivityNotFoundException e) {
                mPending = null;
                return false;
            }
            return true;
        }

        void cancel() {
            if (mPending != null) {
                mPending.onReceiveValue(null);
                mPending = null;
            }
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_FILE_CHOOSER && mPending != null) {
                mPending.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
                mPending = null;
            }
        }

        @Override
        public void onNewIntent(Intent intent) {
        }
    }
}
