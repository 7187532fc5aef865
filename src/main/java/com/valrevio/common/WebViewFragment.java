package com.valrevio.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valrevio.kdtk.R;

/**
 * A web page under its own title bar, for content the screen fetches itself (a notice, say): the
 * screen writes into getWebView(); when loading failed, showFailView(true) offers a retry, and a
 * tap on it asks the screen again (RequestDataCallBack). Arguments: "title", and "content" (HTML
 * shown at once when given).
 */
public class WebViewFragment extends Fragment {

    /**
     * Asked when the user wants the content again.
     */
    public interface RequestDataCallBack {
        void onRequest();
    }

    private WebView webView;
    private TextView failView;
    private RequestDataCallBack requestDataCallBack;

    public static WebViewFragment newInstance(Bundle data) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(data == null ? new Bundle() : data);
        return fragment;
    }

    public void setRequestDataCallBack(RequestDataCallBack requestDataCallBack) {
        this.requestDataCallBack = requestDataCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) root.findViewById(R.id.web_view);
        failView = (TextView) root.findViewById(R.id.tv_fail);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        TextView title = (TextView) root.findViewById(R.id.title);
        if (title != null && args != null) {
            title.setText(args.getString("title"));
        }
        View back = root.findViewById(R.id.img_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });
        }
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFailView(false);
                if (requestDataCallBack != null) {
                    requestDataCallBack.onRequest();
                }
            }
        });
        String content = args == null ? null : args.getString("content");
        if (!TextUtils.isEmpty(content)) {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
        return root;
    }

    public WebView getWebView() {
        return webView;
    }

    public void showFailView(boolean show) {
        if (failView != null) {
            failView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Back goes back in the page's history, and past its start closes the screen.
     */
    public void handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
