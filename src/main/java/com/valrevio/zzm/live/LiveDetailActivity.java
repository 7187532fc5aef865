/*
 * Shows a live broadcast or its playback. A player fragment sits on top, and below it a two-page
 * pager holds the discussion tab (page 0) and the question tab (page 1), with one input view for
 * portrait and one for landscape. Live mode uses a LivePlayerFragment. Playback mode, chosen from
 * the "status" extra, uses a VideoFragment that loops over a list of resources. The teacher and
 * emcee ids arrive either through the player callback or from the playback detail request. They
 * drive the management button and are passed to the discussion fragment. The setup methods depend
 * on each other: initViews must run before initData, and both must run before initListeners.
 */
package com.valrevio.zzm.live;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.LiveDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.StatusesDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.SimpleTabIndicator;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.model.LessonParam;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.settings.CacheManager;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.video.OrientationDetector;
import com.valrevio.service.ServiceLocator;
import com.valrevio.compat.VersionUtils;
import com.valrevio.zzm.lesson.fragment.VideoFragment;
import com.valrevio.zzm.live.adapter.LivePagerAdapter;
import com.valrevio.zzm.live.fragment.LiveDiscussFragment;
import com.valrevio.zzm.live.fragment.LivePlayerFragment;
import com.valrevio.zzm.live.fragment.LiveQuestionFragment;
import com.valrevio.zzm.live.view.LiveImageMaskAndLoading;
import com.valrevio.zzm.live.view.LiveInputTopView;
import com.valrevio.zzm.live.view.LiveInputView;
import com.valrevio.zzm.live.view.LiveIntroductionView;

import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class LiveDetailActivity extends ShareBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        OrientationDetector.OrientationListener {

    /**
     * Lets initPlayerFragment find an existing player fragment after the activity is recreated,
     * instead of adding a second one.
     */
    private static final String FRAGMENT_PLAYER_TAG = "FRAGMENT_PLAYER";

    /**
     * Cache key prefix for the expand or collapse state of the introduction, one entry per live
     * id, with "1" for expanded and "0" for collapsed.
     */
    private static final String LIVE_INTRODUCE_KEY_PREFIX = "KEY_LIVE_INTRODUCE_";

    /**
     * Read from the "liveId" extra, and 0 when the extra is absent.
     */
    private long liveId;

    private HackyViewPager viewPager;

    private SimpleTabIndicator tabIndicator;

    private LivePagerAdapter pagerAdapter;

    private View dividerView;

    private LiveInputView inputView;

    private LiveInputTopView inputTopView;  // 用于横屏输入的 View

    /**
     * Set only when the player is a LivePlayerFragment, so it stays null in playback mode and
     * every use checks for null.
     */
    private LivePlayerFragment playerFragment;

    private RelativeLayout rootLayout;

    /**
     * Set only in playback mode, when the player is a VideoFragment.
     */
    private VideoFragment lessonFragment;

    private OrientationDetector orientationHelper;

    private CacheManager cacheStore;

    /**
     * Handle from the keyboard-visibility registration, unregistered in onDestroy.
     */
    Unregistrar keyboardRegistration;

    /**
     * Written by the keyboard listener and read by the layout_touch handler.
     */
    private boolean keyboardVisible;

    private ImageView managerButton;

    private RelativeLayout animContainer;

    /**
     * Null until live details arrive. They are compared with the current user's id to decide
     * whether the management button shows.
     */
    private Long liveTeacherId, liveEmceeId;

    private OptionDialog managementDialog;    // 管理弹窗

    private LiveImageMaskAndLoading loadingView;

    private LiveIntroductionView introductionView;

    /**
     * Handed to the live player, and to the playback VideoFragment as its live-video delegate. It
     * carries loading state, live details and errors back into this screen.
     */
    private LivePlayerFragment.PlayerDelegate playerCallback = new LivePlayerFragment.PlayerDelegate() {

        @Override
        public void stopLoading() {
            // Hides the loading mask, then reapplies the tab lock using the player's current live
            // status.
            loadingView.setVisibility(View.GONE);
            updateTabLock();
        }

        @Override
        public void onCloseClick() {
            onBackPressed();
        }

        @Override
        public LiveInputView getInputView() {
            return inputView;
        }

        @Override
        public void getLiveDTO(LiveDTO liveDTO) {
            // Stores the ids, pushes them to the discussion fragment, refreshes the management
            // button and renders the introduction, the same steps the playback detail request
            // takes.
            liveTeacherId = liveDTO.getLiveTeacherId();
            liveEmceeId = liveDTO.getLiveEmceeId();
            updateDiscussLiveIds();
            updateManagerButton();
            introductionView.render(liveDTO);
        }

        @Override
        public void showErrorView() {
            introductionView.showOrHideError(true);
        }

        @Override
        public CacheManager getCacheStore() {
            return cacheStore;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceUtil.stopService(this);
        liveId = getIntent().getLongExtra("liveId", 0);
        // Created before setContentView and released in onDestroy. The live player also reaches it
        // through the delegate.
        cacheStore = new CacheManager(this);
        setContentView(R.layout.activity_live_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause. ACTION_BATTERY_CHANGED is a sticky
        // broadcast, so the current level is delivered at once on registration.
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These fields are set only later, in initViews and initListeners, so each is checked
        // before release.
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
        if (keyboardRegistration != null) {
            keyboardRegistration.unregister();
        }
        if (cacheStore != null) {
            cacheStore.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, for example if
        // registration failed in onResume, so the exception is swallowed.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // pagerAdapter is created in initData, so initData must have run before this point.
        this.viewPager.setAdapter(pagerAdapter);
        this.tabIndicator.setViewPager(viewPager);
        // Unlocks first; updateTabLock then locks the pager again when a live player is not in the
        // live-now-only status.
        this.viewPager.setLocked(false);
        updateTabLock();
        this.inputView.setOnClickListener(this);
        this.inputTopView.setOnClickListener(this); // 输入框 监听
        registerKeyboardListener();
        // On ACTION_DOWN the keyboard is hidden and the landscape input is made invisible.
        this.findViewById(R.id.layout_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CrashReportHelper.hideInputMethod(LiveDetailActivity.this);
                        inputTopView.setVisibility(View.INVISIBLE);
                        break;
                }
                return keyboardVisible; // 消费键盘打开时的 触摸时间
            }
        });

        // Added once here, not on each tap, so one choice opens the management screen once.
        managementDialog.addOnOptionListener(new OnOptionListener() {
            @Override
            public void onOption(int type) {
                // Type 2 dismisses. Type 0 opens the management screen on page 0, and any other
                // value opens it on page 1.
                if (type == 2)

                {
                    LiveDetailActivity.this.dismiss();
                } else {
                    int currentIndex = 0;
                    if (type != 0) {
                        currentIndex = 1;
                    }
                    FeedbackNavigator.toLiveManagementActivity(LiveDetailActivity
                            .this, currentIndex, getIntent().getLongExtra("liveId", 0));
                }
            }
        });
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Options are set again on every tap, just before showing, so the order discuss,
                // question, cancel is always current.
                managementDialog.setOptions(new int[]{R.string.manage_discuss,
                        R.string.manage_question, R.string.cancel});
                managementDialog.show();

            }

        });

    }

    @Override
    protected void initViews() {
        super.initViews();
        this.viewPager = (HackyViewPager) this.findViewById(R.id.view_pager);
        this.tabIndicator = (SimpleTabIndicator) this.findViewById(R.id.view_tabs);
        this.dividerView = this.findViewById(R.id.v_line);
        this.inputTopView = (LiveInputTopView) this.findViewById(R.id.view_input_top);    // 横屏 的 输入框
        this.inputView = (LiveInputView) this.findViewById(R.id.view_input);  // 竖屏下 的 输入框
        this.loadingView = (LiveImageMaskAndLoading) this.findViewById(R.id.view_loading);
        this.introductionView = (LiveIntroductionView) this.findViewById(R.id.view_introduce);
        // initPlayerFragment toggles loadingView and loads details into introductionView, so both
        // lookups must stay above this call.
        initPlayerFragment();
        this.viewPager.addOnPageChangeListener(this);
        loadingView.setOnClickListener(this);
        LessonParam lessonParam = getLessonParam();
        // Shows the lesson thumbnail from the "lessonParam" extra as the mask while the player
        // loads.
        loadingView.render(lessonParam.getThumb());
        // 适配
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.loadingView
                .getLayoutParams();
        // Gives the loading mask the same height as the video area.
        lp.height = UiUtils.getVideoFragHeight();

        rootLayout = (RelativeLayout) this.findViewById(R.id.layout_root);
        // Reports device rotation to onOrientationChanged and is disabled in onDestroy.
        orientationHelper = new OrientationDetector(this);
        orientationHelper.setOrientationListener(this);
        orientationHelper.enable();
        animContainer = (RelativeLayout) this.findViewById(R.id.layout_anim_container);
        rootLayout.setFitsSystemWindows(true);

        keepScreenOn();

        // On API 16 and up the layout extends under the status bar; the root's fitsSystemWindows
        // keeps its content padded clear of it.
        if (VersionUtils.jellyBean_16Up())

        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Lays out the portrait input for the tab that is initially selected.
        inputView.renderPortrait(this.viewPager.getCurrentItem());
        managerButton = (ImageView) findViewById(R.id.iv_manager);
        // Created here so that initListeners can attach its single option listener.
        managementDialog = new OptionDialog(this);
        introductionView.setOnClickListener(this);
    }

    /**
     * Keeps keyboardVisible in step with the keyboard and moves the input views, cursor and
     * management button between their open and closed states.
     */
    private void registerKeyboardListener() {
        keyboardRegistration = net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.registerEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                keyboardVisible = visible;
                if (visible) {
                    ((LiveDiscussFragment) pagerAdapter.getFragment(0)).viewNewMessage();
                    if (playerFragment != null) {
                        playerFragment.keyboardOpenInLandscape();
                    }

                    inputTopView.restoreInputText();
                    inputView.keyboardOpen();

                    if (UiUtils.isPortrait(LiveDetailActivity.this)) {
                        inputView.getInput().setCursorVisible(true);
                    } else {
                        inputTopView.getInput().setCursorVisible(true);
                    }
                    managerButton.setVisibility(View.GONE);
                } else {

                    // On close, both inputs reset for the current tab. The management button comes
                    // back only in portrait, because landscape keeps it hidden.
                    inputView.keyboardClose(viewPager.getCurrentItem());
                    inputTopView.keyboardClose();
                    if (UiUtils.isPortrait(LiveDetailActivity.this)) {
                        updateManagerButton();
                    }
                }
            }

        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter gets the intent extras and both listeners, so its fragments can report
        // sends, likes and new messages back here.
        pagerAdapter = new LivePagerAdapter(getSupportFragmentManager(), getIntent().getExtras(),
                discussListener, questionListener);
        // Global current live id, cleared to -1 when leaving from portrait in onBackPressed.
        AppSettings.getInstance()
                .setCurrentViewLiveId(getIntent().getLongExtra("liveId", 0));
        // Needs introductionView from initViews and cacheStore from onCreate.
        restoreIntroduceState(liveId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the keyboard and closes the dialog first, so neither is left over from the old
        // orientation.
        CrashReportHelper.hideInputMethod(this);
        managementDialog.dismiss();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            inputView.renderPortrait(viewPager.getCurrentItem());

            viewPager.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            introductionView.setVisibility(View.VISIBLE);
            // In playback the input stays gone, as initPlayerFragment left it.
            if (!isPlayback()) {
                inputView.setVisibility(View.VISIBLE);
                inputTopView.setVisibility(View.INVISIBLE);
            }
            updateManagerButton();

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inputView.renderLandscape();

            viewPager.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            introductionView.setVisibility(View.GONE);

            if (!isPlayback() && playerFragment != null) {
                // In landscape the input follows the player's controls and shows only while the
                // player reports its buttons as showing.
                inputView.setVisibility(playerFragment.isButtonShowing() ? View.VISIBLE : View.GONE);
            }
            managerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Only portrait clears the global id and leaves. In landscape, back first rotates to
        // portrait.
        if (UiUtils.isPortrait(LiveDetailActivity.this)) {
            AppSettings.getInstance().setCurrentViewLiveId(-1); // 清空全局变量
            super.onBackPressed();
            if (playerFragment != null) {
                playerFragment.onBackPressed();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * In playback, built from the "resourceDTO" extra. resourceIndex starts at 0 and is advanced
     * by getNextPlayVideoResource.
     */
    private List<ResourceDTO> resourceList;

    private int resourceIndex;

    /**
     * Reuses the tagged fragment after recreation, otherwise creates and adds one.
     * commitAllowingStateLoss does not throw if the state has already been saved.
     */
    private void initPlayerFragment() {
        Fragment playFrag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_PLAYER_TAG);
        if (playFrag == null) {
            if (isPlayback()) {
                // 目前回播直接用这个来播放
                resourceList = LiveUtils
                        .makeLiveEndResourceList((ResourceDTO) getIntent().getSerializableExtra("resourceDTO"));
                if (CollectionUtils.isNotEmpty(resourceList)) {
                    // Replaces the "resourceDTO" extra with entry 0 of the list before the extras
                    // are copied into the fragment's arguments below, so this order matters.
                    getIntent().putExtra("resourceDTO", resourceList.get(resourceIndex));
                }
                playFrag = new VideoFragment();
            } else {
                playFrag = new LivePlayerFragment();
            }
            playFrag.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, playFrag, FRAGMENT_PLAYER_TAG).commitAllowingStateLoss();
        }
        // The delegates are wired for both a new and a reused fragment.
        if (playFrag instanceof LivePlayerFragment) {
            this.playerFragment = (LivePlayerFragment) playFrag;

            ((LivePlayerFragment) playFrag).setDelegate(playerCallback);
            loadingView.setVisibility(View.VISIBLE);
        } else if (playFrag instanceof VideoFragment) {
            this.lessonFragment = (VideoFragment) playFrag;
            ((VideoFragment) playFrag).setLiveVideoDelegate(playerCallback);
            ((VideoFragment) playFrag).setDelegate(lessonListener);
            // Playback has no input and no loading mask.
            inputView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
        // Starts the introduction loading in both modes; see loadLiveDetail.
        loadLiveDetail();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int index) {
        // Re-renders the input for the new tab, hides the keyboard and clears any draft so that it
        // is not sent to the other tab. The question list reloads each time page 1 is selected.
        tabIndicator.onPageSelected(index);
        inputView.renderPortrait(index);
        CrashReportHelper.hideInputMethod(this);
        inputView.clearInput();
        if (index == 1) {
            ((LiveQuestionFragment) pagerAdapter.getFragment(1)).getQuestionList();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        final int vId = view.getId();
        if (vId == R.id.ib_back) {
            onBackPressed();
        } else if (vId == R.id.ib_send) {
            CrashReportHelper.hideInputMethod(this);
            long liveId = getIntent().getLongExtra("liveId", 0);
            // The text comes from the portrait input or the landscape input, depending on
            // orientation.
            String toSend = UiUtils.isPortrait(this) ? inputView.getText() : inputTopView.getText();
            // Landscape always posts to the discussion. For example, with the question tab
            // selected and the device turned sideways, the text becomes a comment.
            if (viewPager.getCurrentItem() == 0 || UiUtils.isLandscape(this)) {
                ((LiveDiscussFragment) pagerAdapter.getFragment(0)).publishComment(toSend);
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_LIVE_STATUSES, liveId, "");
            } else if (viewPager.getCurrentItem() == 1) {
                ((LiveQuestionFragment) pagerAdapter.getFragment(1)).askQuestion(toSend);
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_LIVE_ADDQUESTION, liveId, "");
            }
        } else if (vId == R.id.ib_like) {
            LiveDiscussFragment df = (LiveDiscussFragment) pagerAdapter.getFragment(0);
            if (df != null) {
                df.upvote();
            }
        } else if (vId == R.id.ib_danmaku) {
            if (playerFragment != null) {
                inputView.renderDanmaku(playerFragment.onDanmakuClick());
            }
        } else if (vId == R.id.ib_question) {
            // Asking is allowed when there is no live player or the player is in the live-now-only
            // status. It rotates to portrait, jumps to page 1 without animation and opens the
            // keyboard after a delay.
            if (playerFragment == null || playerFragment.isLiveNowOnlyStatus()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                viewPager.setCurrentItem(1, false);
                UiUtils.showKeyboardDelay(inputView.getInput());
            } else {
                CustomToast.showToast(R.string.ask_question_during_live);
            }
        } else if (vId == R.id.btn_input_landscape) {
            inputTopView.showInput();
        } else if (vId == R.id.ib_quality) {

            if (playerFragment != null) {
                playerFragment.showOrHideQualityChooseFragment(true);
            }
        } else if (vId == R.id.tv_reload_introduction) {
            // In live mode loadLiveDetail only shows loading; the player's initData reloads the
            // details, which come back through getLiveDTO.
            loadLiveDetail();
            if (!isPlayback() && playerFragment != null) {
                playerFragment.initData();
            }
        } else if (vId == R.id.tv_expand) {
            if (introductionView.isExpanded()) {
                introductionView.renderCollapse();
            } else {
                introductionView.renderExpand();
            }
            // Saved after the toggle, so the cache holds the new state.
            saveIntroduceState(liveId);
        }
    }

    /**
     * Plays a one-shot praise animation in a new view that is removed when the animation ends, so
     * repeated likes do not pile up views.
     */
    private void showPraiseAnimation() {

        final LottieAnimationView animationView = new LottieAnimationView(this);
        animationView.setImageAssetsFolder("images");
        animationView.setAnimation("ic_praise_add.json");
        animationView.loop(false);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                animContainer.removeView(animationView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animContainer.addView(animationView);
        // addView gave the view default layout params of the RelativeLayout, so the cast is valid
        // only after addView. The right margin is 10dp in portrait and 116dp in landscape.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animationView
                .getLayoutParams();
        if (UiUtils.isPortrait(this)) {
            lp.setMargins(0, 0, UiUtils.d2p(10), 0);
        } else {
            lp.setMargins(0, 0, UiUtils.d2p(116), 0);
        }

        animationView.playAnimation();
    }

    private boolean isPlayback() {
        // -1 when the "status" extra is absent.
        int liveStatus = getIntent().getIntExtra("status", -1);
        return LiveUtils.isLivePlayback(liveStatus);
    }

    // 根据是否有直播来是否显示 提问的Tab， viewPager也锁住
    private void updateTabLock() {
        if (playerFragment != null) {
            // The touch listener on tab 1 reads the player's status on each touch. While the
            // player is not in live-now-only, it consumes every touch and shows a toast on
            // ACTION_UP, so the tab cannot be chosen.
            viewPager.setLocked(!playerFragment.isLiveNowOnlyStatus());
            View tabViewRight = tabIndicator.getTabView(1);
            if (tabViewRight != null) {
                tabViewRight.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (!playerFragment.isLiveNowOnlyStatus()) {
                                    CustomToast.showToast(R.string.ask_question_during_live);
                                }
                                break;
                            default:
                                break;
                        }
                        return !playerFragment.isLiveNowOnlyStatus();
                    }
                });
            }
        }
    }

    /**
     * Incoming messages become danmaku only while the player reports live. A successful publish
     * clears both inputs.
     */
    private LiveDiscussFragment.DiscussListener discussListener = new LiveDiscussFragment.DiscussListener() {

        @Override
        public void receiveNewMessages(List<StatusesDTO> liveStatusesDTOList) {

            if (playerFragment != null && playerFragment.isLiveNow()) {
                playerFragment.addDanmakus(liveStatusesDTOList);
            }
        }

        @Override
        public void publishDiscussSuccess() {
            inputView.clearInput();
            inputTopView.clearInput();
        }

        @Override
        public void upvoteSuccess() {

            showPraiseAnimation();
        }
    };

    private LiveQuestionFragment.QuestionListener questionListener = new LiveQuestionFragment.QuestionListener
            () {
        @Override
        public void askQuestionSuccess() {
            inputView.clearInput();
            inputTopView.clearInput();
        }
    };

    /**
     * 视频 上下按钮
     */
    private VideoFragment.VideoListener lessonListener = new VideoFragment.VideoListener() {

        @Override
        public void onCloseClick() {

        }

        @Override
        public LessonDTO getLessonDTO() {
            return null;
        }

        @Override
        public void onPlayClick(boolean pause) {
        }

        @Override
        public ResourceDTO getNextPlayVideoResource() {
            // Pre-increments, then wraps with modulo; with 3 resources and resourceIndex 2, the
            // index becomes 3 and 3 % 3 = 0 returns the first again. An empty or null list returns
            // null.
            return CollectionUtils.isNotEmpty(resourceList) ? resourceList.get(++resourceIndex % resourceList.size()) : null;
        }
    };

    private LessonParam getLessonParam() {
        return (LessonParam) this.getIntent().getSerializableExtra("lessonParam");
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Level defaults to 0 and scale to 100 when the extras are missing. Both are
                // forwarded to the live player only while it is live, and to the playback fragment
                // whenever it exists.
                float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (playerFragment != null && playerFragment.isLiveNow()) {
                    playerFragment.setBattery(level, scale);
                }
                if (lessonFragment != null) {
                    lessonFragment.setBattery(level, scale);
                }
            }
        }
    };

    @Override
    public void onOrientationChanged(OrientationDetector.OrientationSide orientation) {

        // Rotation follows the sensor only when system auto-rotate is on and the screen is in
        // playback, or live with a player that allows rotation. LEFT maps to reverse landscape,
        // RIGHT to landscape and TOP to portrait; any other side is ignored.
        boolean canRotation = isPlayback() || (playerFragment != null && playerFragment.isLiveNow()
                && playerFragment.isCanRotation());
        if (CrashReportHelper.isSystemRotationOn() && canRotation) {
            if (OrientationDetector.OrientationSide.LEFT == orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (OrientationDetector.OrientationSide.RIGHT == orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (OrientationDetector.OrientationSide.TOP == orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    // 保持屏幕常亮
    private void keepScreenOn() {
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // isShow是创建时的参数，因此在runnable内部不改变
    private void updateManagerButton() {
        // A null teacher or emcee id never matches, because equals(null) is false.
        final boolean isShowManagerBtn = UserManager.getInstance().getUserId().equals(liveEmceeId) || UserManager.getInstance().getUserId().equals(liveTeacherId);
        // Posted so that the margin reads the input's visibility after pending view updates. The
        // bottom margin is 56dp when the input shows and 16dp otherwise.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                managerButton.setVisibility(isShowManagerBtn ? View.VISIBLE : View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) managerButton.getLayoutParams();
                if (inputView.getVisibility() == View.VISIBLE) {
                    lp.setMargins(0, 0, UiUtils.d2p(16), UiUtils.d2p(56));
                } else {
                    lp.setMargins(0, 0, UiUtils.d2p(16), UiUtils.d2p(16));
                }
            }
        });
    }

    private void loadLiveDetail() {

        // Only playback requests the details here. In live mode they arrive through the player
        // delegate's getLiveDTO.
        if (isPlayback()) {
            introductionView.startLoading();
            ServiceLocator.getInstance().getLiveService().liveDetail(liveId, true,
                    new INetDataHandler<LiveDTO>() {

                        @Override
                        public boolean bizFail(RPCResult<LiveDTO> result, NetResponse<LiveDTO> resp) {
                            // isAlive guards against touching views after the activity has gone.
                            if (LiveDetailActivity.this.isAlive) {
                                introductionView.showOrHideError(true);
                            }
                            return false;
                        }

                        @Override
                        public void bizSuccess(LiveDTO liveDetail) {
                            if (LiveDetailActivity.this.isAlive) {
                                introductionView.render(liveDetail);
                                liveTeacherId = liveDetail.getLiveTeacherId();
                                liveEmceeId = liveDetail.getLiveEmceeId();
                                updateDiscussLiveIds();
                                updateManagerButton();
                            }
                        }
                    });
        } else {

            introductionView.startLoading();
        }
    }

    private void saveIntroduceState(long liveId) {
        // Stores "1" for expanded and "0" for collapsed, under a key for this live id.
        cacheStore.putCache(LIVE_INTRODUCE_KEY_PREFIX + liveId, introductionView.isExpanded() ? "1" : "0");
    }

    private void restoreIntroduceState(long liveId) {
        String value = cacheStore.getCache(LIVE_INTRODUCE_KEY_PREFIX + liveId);
        // Only a stored "0" collapses the introduction. No entry, or any other value, expands it.
        if ("0".equals(value)) {
            introductionView.renderCollapse();
        } else {
            // 第一个肯定是展开的
            introductionView.renderExpand();
        }
    }

    private void updateDiscussLiveIds() {
        // The adapter may not hold a discussion fragment at index 0 yet, so the type is checked
        // before the ids are set.
        if (pagerAdapter.getFragment(0) != null && pagerAdapter.getFragment(0) instanceof LiveDiscussFragment) {
            ((LiveDiscussFragment) pagerAdapter.getFragment(0)).setLiveIds(liveTeacherId, liveEmceeId);
        }
    }

}
