/*
 * Shows a single notice. The activity puts a web-view fragment in its frame layout, then asks the
 * notice service for the detail of the id passed in the launching intent. The nested handler gets
 * the result and finds the fragment again by its tag. On success it loads the returned HTML into
 * the fragment's web view; on failure it switches the fragment to its fail view. The same request
 * is set as the fragment's data callback, so the fragment can start a reload itself, and back
 * presses go to the fragment while it is attached.
 */
package com.valrevio.zzm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.WebView;

import com.yt.ytdeep.client.dto.NoticeDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.WebViewFragment;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.sdk.service.NoticeService;
import com.valrevio.zzm.R;

/**
 * 消息
 *
 *
 */
public class NoticeDetailActivity extends BaseActivity {
  private static final String TAG = "NoticeDetailActivity";
  private static final String FRAGMENT_TAG = "tag_fragment";

  private FragmentManager fragmentManager;
  private FragmentTransaction fragmentTransaction;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_common_web_view);
  }

  @Override
  protected void initViews() {
    fragmentManager = getSupportFragmentManager();
    fragmentTransaction = fragmentManager.beginTransaction();

    Bundle data = new Bundle();
    data.putInt("type", 11);
    data.putString("content", null);
    data.putString("title", getIntent().getStringExtra("title"));
    final WebViewFragment fragment = WebViewFragment.newInstance(data);
    // Lets the fragment re-run the same detail request on its own; the body matches the request
    // made at the end of this method.
    fragment.setRequestDataCallBack(new WebViewFragment.RequestDataCallBack() {
      @Override
      public void onRequest() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
          // Bundle.getLong yields 0 when no id extra is present, so with any extras bundle the
          // request still goes out, with id 0.
          Long id = bundle.getLong("id");
          NoticeService noticeService = (NoticeService) BeanManager.getBean(NoticeService.class);
          noticeService.detail(id, new NoticeDetailHandler());
        }
      }
    });

    // The fragment is registered under FRAGMENT_TAG so the handler and onBackPressed can look it
    // up later instead of holding a reference.
    fragmentTransaction.replace(R.id.frame_layout, fragment, FRAGMENT_TAG);
    fragmentTransaction.commit();

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      Long id = bundle.getLong("id");
      NoticeService noticeService = (NoticeService) BeanManager.getBean(NoticeService.class);
      noticeService.detail(id, new NoticeDetailHandler());
    }
  }

  /**
   * Both callbacks look the fragment up by tag and leave the view alone when it is absent, so a
   * response that arrives without an attached fragment changes nothing.
   */
  class NoticeDetailHandler implements INetDataHandler<NoticeDTO> {

    @Override
    public void bizSuccess(NoticeDTO notice) {
      Log.e(TAG, "request notice detail success");
      final WebViewFragment webViewDataFragment =
          (WebViewFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
      if (webViewDataFragment != null) {
        webViewDataFragment.showFailView(false);
        WebView webView = webViewDataFragment.getWebView();
        String data = notice.getContent();
        // The content is loaded as is, without URL encoding.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
      }
    }

    @Override
    public boolean bizFail(RPCResult<NoticeDTO> rpcResult,
        NetResponse<NoticeDTO> netResponse) {
      Log.e(TAG, "request notice detail fail");
      final WebViewFragment webViewDataFragment =
          (WebViewFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
      if (webViewDataFragment != null) {
        webViewDataFragment.showFailView(true);
      }
      return false;
    }
  }

  /**
   * While the fragment is attached, back is handed to it entirely, and the activity takes the
   * default back path only when no fragment is found.
   */
  @Override
  public void onBackPressed() {
    WebViewFragment fragment =
        (WebViewFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    if (fragment != null) {
      fragment.handleBack();
    } else {
      super.onBackPressed();
    }
  }
}
