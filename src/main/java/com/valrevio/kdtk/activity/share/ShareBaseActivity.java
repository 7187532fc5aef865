package com.valrevio.kdtk.activity.share;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.ReaderReceiver;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.track.TrackInfo;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.view.AudioBackgroundPlayView;
import com.valrevio.pointtask.PointTaskService;
import com.valrevio.service.MediaPlayerService;
import com.yt.ytdeep.client.dto.PointPageDetailDTO;

import java.io.Serializable;

/**
 * Base of the screens that share their content (lesson, book, player, report, web and home
 * screens). They build share links on getShareHost(), and while the background player runs they
 * carry its play bar at the bottom (audioBackgroundPlayView, kept up to date by backgroundPlayer).
 * <p>
 * A BaseActivity3 without the common title bar: callbacks that take their host as a BaseActivity3
 * (ExamPaperSubmitCallBack) serve these screens too.
 * <p>
 * The first setContentView runs the screen's set-up in this order: restoreFromIntent() and
 * restoreModels() (false from either closes the screen before its page is set), readIntentExtras(),
 * initTitleBar(), findViews(), initView(), initViews(), bindViews(), initData(), initReport(),
 * setupExercise(), initListeners(), bindListeners(), onPostInit(). Data comes before the listeners:
 * screens hand what initData makes (adapters) to their views in initListeners.
 */
public class ShareBaseActivity extends BaseActivity3 {

    /**
     * The background player's bar: the one the page's layout holds, or else one put at the bottom of
     * the page when the player shows its bar on this screen.
     */
    protected AudioBackgroundPlayView audioBackgroundPlayView;
    /**
     * Passes the player's broadcasts on to the bar.
     */
    protected ReaderReceiver backgroundPlayer;

    private boolean restored;

    {
        useBaseLayout = false;
        autoFitSystemWindows = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarColor = getStatusBarColor();
        if (statusBarColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        backgroundPlayer = new ReaderReceiver(this);
        backgroundPlayer.registerReceiver();
        int layoutId = getContentLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBackgroundPlayView();
        TrackInfo trackInfo = getTrackInfo();
        if (trackInfo != null) {
            EventTracker.getInstance().trackEvent("show " + trackInfo.getPage(), String.valueOf(trackInfo.getEntityId()), null);
        }
    }

    /**
     * What the screen reports of itself each time it shows; null for a screen that is not
     * tracked.
     */
    protected TrackInfo getTrackInfo() {
        return null;
    }

    @Override
    protected void onDestroy() {
        if (backgroundPlayer != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundPlayer);
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (restore()) {
            super.setContentView(layoutResID);
            fitSystemWindows();
        }
    }

    @Override
    public void setContentView(View view) {
        if (restore()) {
            super.setContentView(view);
            fitSystemWindows();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (restore()) {
            super.setContentView(view, params);
            fitSystemWindows();
        }
    }

    /**
     * restoreFromIntent() and restoreModels(), once; false from either closes the screen.
     */
    private boolean restore() {
        if (restored) {
            return true;
        }
        if (!restoreFromIntent() || !restoreModels()) {
            finish();
            return false;
        }
        restored = true;
        return true;
    }

    /**
     * The first of BaseActivity3's set-up steps: the bar is in place before the others, which may
     * wire it.
     */
    @Override
    protected void initParams() {
        updateBackgroundPlayView();
    }

    /**
     * BaseActivity3's step between initData() and initListeners().
     */
    @Override
    protected void setupPager() {
        initReport();
        setupExercise();
    }

    /**
     * Under a translucent status bar the page container pads itself instead of lying beneath it.
     */
    private void fitSystemWindows() {
        if (getContainerId() == 0 || !isTranslucentSupported()) {
            return;
        }
        int flags = getWindow().getAttributes().flags;
        View container = findViewById(getContainerId());
        if (container != null && (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            container.setFitsSystemWindows(true);
        }
    }

    /**
     * Shows the background player's bar while the player runs and hides it otherwise. The bar is
     * made on first need, only on screens the player shows it on.
     */
    private void updateBackgroundPlayView() {
        if (audioBackgroundPlayView == null) {
            audioBackgroundPlayView = findPlayView(findViewById(android.R.id.content));
        }
        if (audioBackgroundPlayView == null) {
            if (!ServiceUtil.isShowAudioBgView(getClass())) {
                return;
            }
            audioBackgroundPlayView = new AudioBackgroundPlayView(this);
            audioBackgroundPlayView.addToPhoneContentView(this);
        }
        if (backgroundPlayer != null) {
            backgroundPlayer.setBackgroundPlayView(audioBackgroundPlayView);
        }
        MediaPlayerService service = ServiceUtil.getPlayerService();
        if (service == null) {
            audioBackgroundPlayView.hide();
            return;
        }
        audioBackgroundPlayView.show();
        if (service.getCurrentItem() != null) {
            audioBackgroundPlayView.render(service.getCurrentItem().getTitle());
        }
        if (service.getState() != null) {
            audioBackgroundPlayView.renderState(service.getState().name(), service.isPlaying());
        }
    }

    /**
     * A bar the page's own layout holds.
     */
    private static AudioBackgroundPlayView findPlayView(View view) {
        if (view instanceof AudioBackgroundPlayView) {
            return (AudioBackgroundPlayView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AudioBackgroundPlayView found = findPlayView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A share went out while sharing earns points: tells the user, with the points balance the
     * server gives now (the share's points are the server's to count); without an answer, only that
     * the share went out.
     */
    public static void receiveSharePoint() {
        PointTaskService service = BeanManager.getBean(PointTaskService.class);
        if (service == null) {
            CustomToast.showToast(R.string.share_success);
            return;
        }
        service.detail(new INetDataHandler<PointPageDetailDTO>() {
            @Override
            public void bizSuccess(PointPageDetailDTO detail) {
                if (detail == null || detail.getBalance() == null) {
                    CustomToast.showToast(R.string.share_success);
                } else {
                    Context context = AndroidBase.getBaseContext();
                    if (context != null) {
                        CustomToast.showToast(context.getString(R.string.share_success) + "，积分余额："
                                + detail.getBalance());
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<PointPageDetailDTO> result, NetResponse<PointPageDetailDTO> response) {
                CustomToast.showToast(R.string.share_success);
                return true;
            }
        });
    }

    protected boolean isBgPlayViewShown() {
        return audioBackgroundPlayView != null && audioBackgroundPlayView.getVisibility() == View.VISIBLE;
    }

    /**
     * The intent extras serve as the screen's store of what it shows; this puts a value there.
     */
    protected void putIntentExtra(String key, Serializable value) {
        getIntent().putExtra(key, value);
    }

    // ---- window ----

    /**
     * The layout the screen opens with; 0 when the screen sets its page itself.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    /**
     * The status bar colour (Android 5 and later); 0 keeps the theme's.
     */
    protected int getStatusBarColor() {
        return 0;
    }

    // ---- set-up steps ----

    protected boolean restoreFromIntent() {
        return true;
    }

    protected boolean restoreModels() {
        return true;
    }

    protected void initReport() {
    }

    protected void setupExercise() {
    }

    // ---- title bar ----

    protected void setPageTitle(String title) {
        TitleBars.setTitle(this, title);
    }
}
