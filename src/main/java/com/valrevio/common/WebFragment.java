/*
 * Shows one web page under a title bar, chosen by the WebParams in the fragment's arguments.
 * newInstance turns an intent into those arguments and onCreate reads them back. onCreateView
 * wires the buttons, configures the WebView and calls load, which switches on the params type: it
 * loads an address, renders HTML, or fetches text from a service and renders it when the reply
 * arrives. The WebView client keeps pageUrl set to the last http or https address, and both the
 * share button and the share dialog depend on it. The destroyed flag, set when the view goes away,
 * stops late service replies from touching views that no longer exist.
 */
package com.valrevio.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.AppTextService;
import com.valrevio.kdtk.sdk.service.NoticeService;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.yt.ytdeep.client.dto.AppTextDTO;
import com.yt.ytdeep.client.dto.NoticeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * The page of WebActivity: what the intent's WebParams (extra "params") names, in a WebView
 * under a title bar. A url is loaded; html content is shown; a text the server keeps under a code
 * (AppTextService) and a notice (NoticeService) are fetched and shown; a resource shows its
 * address, or its html content. The title is the params' one, else the page's. Back goes back in
 * the page's history first; the share button (for a sharable page with an address) shares the
 * page. Links to other apps ("tel:", "mailto:", app schemes) open those apps.
 */
public class WebFragment extends Fragment {

    /**
     * Key of the WebParams in both the launching intent and the fragment arguments.
     */
    public static final String EXTRA_PARAMS = "params";
    /** A plain url (instead of params). */
    public static final String EXTRA_URL = "url";
    /**
     * Used only together with EXTRA_URL, when the intent carries no params.
     */
    public static final String EXTRA_TITLE = "title";

    private WebParams params;
    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView shareButton;
    private ImageView closeButton;
    private ShareDialog shareDialog;
    /**
     * The last http or https address loaded; it stays empty for rendered HTML, which keeps the
     * share button hidden.
     */
    private String pageUrl;
    /**
     * Set in onDestroyView and checked by the service callbacks, which can return after the views
     * are gone.
     */
    private boolean destroyed;

    /**
     * The page for the intent's params (or its "url" and "title" extras).
     */
    public static WebFragment newInstance(Intent intent) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        WebParams params = intent == null ? null : (WebParams) intent.getParcelableExtra(EXTRA_PARAMS);
        if (params == null && intent != null && intent.getStringExtra(EXTRA_URL) != null) {
            params = new WebParams(AppConstants.URL, intent.getStringExtra(EXTRA_URL));
            params.setTitle(intent.getStringExtra(EXTRA_TITLE));
        }
        args.putParcelable(EXTRA_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params are read back from the arguments, so they survive the fragment being
        // recreated.
        params = getArguments() == null ? null : (WebParams) getArguments().getParcelable(EXTRA_PARAMS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) root.findViewById(R.id.wv_web);
        titleView = (TextView) root.findViewById(R.id.tv_web_title);
        progressBar = (ProgressBar) root.findViewById(R.id.pb_web_progress);
        shareButton = (ImageView) root.findViewById(R.id.iv_web_share);
        closeButton = (ImageView) root.findViewById(R.id.iv_web_close);
        root.findViewById(R.id.iv_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Goes through the activity's back handling instead of closing the screen
                    // directly.
                    getActivity().onBackPressed();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Closes the whole screen whatever the page history. The button is shown only
                    // once the page can go back.
                    getActivity().finish();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        setUpWebView();
        // A title from the params takes precedence: onReceivedTitle and the app-text loader set a
        // title only when this one is empty.
        if (params != null && !TextUtils.isEmpty(params.getTitle())) {
            titleView.setText(params.getTitle());
        }
        load();
        return root;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A wide viewport with overview mode fits pages laid out for a wide screen to the width of
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                String lower = url.toLowerCase();
                // Web, about: and data: addresses stay in the WebView because the method returns
                // false. Anything else goes to the system as ACTION_VIEW, with a toast when no app
                // can open it, and returning true keeps the WebView from trying to load it.
                if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("about:")
                        || lower.startsWith("data:")) {
                    return false;
                }
                // another app's address: that app opens it
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    CustomToast.showToast("没有可以打开此链接的应用");
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only web addresses become pageUrl, so HTML shown through loadDataWithBaseURL
                // never enables sharing.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    pageUrl = url;
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The close button appears only when there is history to go back through.
                closeButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
                // Runs after each page finishes, so the share button follows pageUrl as the user
                // follows links.
                updateShareButton();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles are ignored when the params supply a title, and titles that are bare
                // addresses or data URIs are not shown.
                if (params == null || TextUtils.isEmpty(params.getTitle())) {
                    if (!TextUtils.isEmpty(title) && !title.startsWith("http") && !title.startsWith("data:")) {
                        titleView.setText(title);
                    }
                }
            }
        });
    }

    /**
     * Shows what the params name.
     */
    private void load() {
        // Missing params or a missing type render an empty document.
        if (params == null || params.getType() == null) {
            showHtml("");
            return;
        }
        switch (params.getType()) {
            case URL:
                loadUrl(params.getUrl());
                break;
            case CONTENT:
                showHtml(params.getContent());
                break;
            case APPTEXT:
                loadAppText(params.getAppTextCode());
                break;
            case NOTICE:
                loadNotice(params.getNoticeId());
                break;
            case RESOURCEDTO:
                showResource(params.getResourceDTO());
                break;
            default:
                break;
        }
    }

    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            CustomToast.showToast("网页地址为空");
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // pageUrl is set before loading, so the share button can appear at once rather than only
        // after onPageFinished.
        pageUrl = url;
        webView.loadUrl(url);
        updateShareButton();
    }

    private void showHtml(String html) {
        // Null content is shown as an empty document.
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }

    private void showResource(ResourceDTO resource) {
        if (resource == null) {
            showHtml("");
            return;
        }
        // The resource's title is used only when the params title is null.
        if (params.getTitle() == null && !TextUtils.isEmpty(resource.getTitle())) {
            titleView.setText(resource.getTitle());
        }
        String content = resource.getContent();
        // Content that is a web address is loaded as a page, so it can be shared. Other content is
        // rendered as HTML, or the description is rendered when the content is empty.
        if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
            loadUrl(content);
        } else {
            showHtml(!TextUtils.isEmpty(content) ? content : resource.getDescription());
        }
    }

    private void loadAppText(String code) {
        AppTextService service = BeanManager.getBean(AppTextService.class);
        if (service == null || code == null) {
            showHtml("");
            return;
        }
        // The bar stays visible while the service call runs. On success it is hidden by
        // onPageFinished of the rendered content; on failure it is hidden directly.
        progressBar.setVisibility(View.VISIBLE);
        service.query(code, new INetDataHandler<AppTextDTO>() {
            @Override
            public void bizSuccess(AppTextDTO text) {
                // The reply can arrive after onDestroyView, when the WebView is already null; the
                // flag makes the callback do nothing then.
                if (destroyed) {
                    return;
                }
                if (text == null) {
                    showHtml("");
                    return;
                }
                if ((params.getTitle() == null || params.getTitle().length() == 0) && text.getTitle() != null) {
                    titleView.setText(text.getTitle());
                }
                showHtml(text.getContent());
            }

            @Override
            public boolean bizFail(RPCResult<AppTextDTO> result, NetResponse<AppTextDTO> response) {
                if (!destroyed) {
                    progressBar.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    private void loadNotice(Long noticeId) {
        NoticeService service = BeanManager.getBean(NoticeService.class);
        // A negative id is handled like a missing one and shows an empty document.
        if (service == null || noticeId == null || noticeId < 0) {
            showHtml("");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        service.queryById(noticeId, new INetDataHandler<NoticeDTO>() {
            @Override
            public void bizSuccess(NoticeDTO notice) {
                if (!destroyed) {
                    showHtml(notice == null ? "" : notice.getContent());
                }
            }

            @Override
            public boolean bizFail(RPCResult<NoticeDTO> result, NetResponse<NoticeDTO> response) {
                if (!destroyed) {
                    progressBar.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    private void updateShareButton() {
        // Sharing needs params that allow it and a known web address, so a page of HTML content
        // alone never qualifies.
        boolean sharable = params != null && params.canShare() && !TextUtils.isEmpty(pageUrl);
        shareButton.setVisibility(sharable ? View.VISIBLE : View.GONE);
    }

    private void share() {
        final Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(pageUrl)) {
            return;
        }
        // The dialog is built once and reused. Its media are built at share time, so each share
        // uses the current title and pageUrl.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity) {
                @Override
                public ShareMedia getSocialShareMedia(int platform) {
                    ShareMedia media = new ShareMedia(activity, null, ShareMedia.TYPE_WEBPAGE, true);
                    CharSequence title = titleView.getText();
                    media.setTitle(title == null ? null : title.toString());
                    // Without a title, the address itself becomes the shared text.
                    media.setContent(title == null ? pageUrl : title.toString());
                    media.setTargetUrl(pageUrl);
                    return media;
                }
            };
            shareDialog.setTitle("分享到");
        }
        shareDialog.show();
    }

    /**
     * The back key: goes back in the page's history; true when there is none (the screen closes).
     */
    public boolean onBackPressed() {
        // Returns false when it stepped back, meaning the key press was used up here. True means
        // the caller may close the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Passes the lifecycle on, so the WebView pauses and resumes together with the
            // fragment.
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Set first, so any service reply that arrives later sees it.
        destroyed = true;
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                // The WebView is detached from its parent before destroy, and the field is cleared
                // so onResume and onPause skip it.
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
