/*
 * Shows a resource's HTML, taken from the intent extra "resourceDTO", in a WebView with JavaScript
 * enabled, and turns taps on .mp3 links into an in-page audio player. The player view is created
 * once and bound to MediaPlayerOnlineService; the service connection, the state listener and the
 * control listener all drive it, mostly through playUrl. When a resource is present, a diagnosis
 * report is created on create and persisted and released on destroy, and a ResourceEvent is posted
 * to the event bus. Playback is paused in onPause and toggled in onResume while the player is
 * showing.
 */
package com.valrevio.kdtk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.media.MediaPlayerControl;
import com.valrevio.kdtk.media.MediaPlayerOnlineService;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.view.AudioPlayView;
import com.valrevio.mediator.event.ResourceEvent;

public class HtmlViewActivity extends BaseActivity2 {

    private WebView webView;

    private WebViewClient webViewClient;

    private AudioPlayView playerView;

    /**
     * The last .mp3 link tapped; each playUrl call starts or toggles this address.
     */
    private String mediaUrl;

    private MediaPlayerControl playerService;

    private ViewGroup rootContainer;

    private ResourceDTO resource;

    private DiagnosisHelper resourceReport;

    private AudioPlayView.ControlClickListener controlListener = new AudioPlayView.ControlClickListener() {
        @Override
        public void playClick() {
            playUrl(mediaUrl);
        }

        // Stops the service and detaches the view but keeps playerView set, so the next .mp3 tap
        // reuses the view without binding the service again.
        @Override
        public void onCloseClick() {
            if (playerView != null && playerView.getParent() != null) {
                if (playerService != null) {
                    playerService.stop();
                }
                playerView.onComplete();
                rootContainer.removeView(playerView);
            }
        }
    };

    private MediaPlayerOnlineService.PlayerStateListener playerStateListener = new MediaPlayerOnlineService.PlayerStateListener() {
        @Override
        public void onPrepared(int duration) {
            playerView.prepared(duration);
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onComplete() {
            playerView.onComplete();
        }

        @Override
        public void onBufferUpdate(int percent) {
            int duration = playerService.getDuration();

            // Converts the buffered percentage to a position on the seek bar's scale; for example,
            // a duration of 200000 at 40 percent gives 80000.
            int secondProgress = duration * percent / 100;
            playerView.updateSecondProgress(secondProgress);
        }

        @Override
        public void updateProgress(int progress, int bufferProgress) {
            if (playerView != null) {
                playerView.update(progress, bufferProgress);
            }
        }

        @Override
        public void onPreparing() {
            playerView.loading();
        }
    };


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // Binding is asynchronous, so the first playUrl call from showPlayerView does nothing
            // while playerService is null. The call at the end of this method plays the pending
            // URL once the service arrives.
            playerService = ((MediaPlayerOnlineService.LocalBinder) arg1).getService();
            playerService.setOnMediaPlayerStateChange(playerStateListener);
            if (playerView != null) {
                playerView.setSeekBarChangeListener(((MediaPlayerOnlineService) playerService));
            }
            playUrl(mediaUrl);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = (ResourceDTO) this.getIntent().getSerializableExtra("resourceDTO");
        setContentView(R.layout.activity_htmlview);
        rootContainer = (ViewGroup) findViewById(R.id.root_container);

        if (resource!=null) {
            resourceReport = new DiagnosisHelper();
            resourceReport.setResourceDTO(resource, "");

            ResourceEvent resourceEvent = new ResourceEvent();
            resourceEvent.resource = resource;
            EventBus.postEvent(resourceEvent);
        }
    }

    /**
     * Does nothing until the service is bound. A URL other than the prepared one stops current
     * playback and prepares the new one; the same URL toggles between play and pause.
     */
    private void playUrl(String url) {
        if (playerService != null) {
            if (TextUtils.isEmpty(url)) {
                CustomToast.showToast("url \u4e0d\u80fd\u4e3a\u7a7a");
            } else {
                if (!playerService.isPrepared(url)) {
                    playerService.stop();
                    playerService.prepared(url);
                } else {
                    playerService.resumeOrPause();
                }
            }
        }
    }

    /**
     * Creates the view and binds the service only on first use. The null check keeps bindService
     * to a single call, which matches the single unbindService in onDestroy. The view is added
     * again if a close removed it.
     */
    private void showPlayerView() {

        if (playerView == null ) {
            playerView = new AudioPlayView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,
                    -2);
            // Aligns the player's top with the web view's top, so it overlays the content.
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.wv_content);
            playerView.setLayoutParams(layoutParams);
            playerView.setDelegate(controlListener);
            bindService(new Intent(this, MediaPlayerOnlineService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (playerView.getParent() == null) {
            rootContainer.addView(playerView);
        }

        playUrl(mediaUrl);
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView = (WebView) findViewById(R.id.wv_content);
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for .mp3 links keeps the WebView from loading them. For links
                // containing jq.qq.com an external viewer is started, and a toast is shown if that
                // fails; false is still returned, so the WebView loads those links as well.
                if (url.endsWith(".mp3")) {
                    mediaUrl = url;
                    showPlayerView();
                    return true;
                }

                if(url.contains("jq.qq.com")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        HtmlViewActivity.this.startActivity(intent);
                    }catch (Exception e){
                        CustomToast.showToast("\u62b1\u6b49\uff0c\u60a8\u6ca1\u6709\u5b89\u88c5QQ\u3002");
                    }
                }
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);

        try {
            if (resource != null) {
                if (!TextUtils.isEmpty(resource.getTitle())) {
                    TextView title = (TextView) findViewById(R.id.title);
                    title.setText(resource.getTitle());
                }

                // Content is preferred over description; with neither, an empty page is loaded.
                String html = "";
                if (!TextUtils.isEmpty(resource.getContent())) {
                    html = resource.getContent();
                } else if (!TextUtils.isEmpty(resource.getDescription())) {
                    html = resource.getDescription();
                }

                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "\u6587\u672c\u683c\u5f0f\u9519\u8bef", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            // Unbinds only when showPlayerView has bound, which is exactly when playerView is
            // non-null.
            unbindService(serviceConnection);
        }

        if (resourceReport != null) {
            resourceReport.markReadyAndPersist();
            resourceReport.release();
        }

        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerService != null) {
            playerService.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only while the player is on screen; resumeOrPause toggles the state left by the
        // pause in onPause.
        if (playerService != null && playerView != null && playerView.getParent() != null) {
            playerService.resumeOrPause();
        }
    }
}
