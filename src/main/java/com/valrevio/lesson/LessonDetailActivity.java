/*
 * Shows the detail screen for one lesson: a 16:9 thumbnail or video area on top, and a sliding
 * panel below that holds tabs, a join button and a share action. initData starts three requests:
 * lesson detail, joined state and bought state. Their callbacks store results in the launching
 * Intent's extras, which getAuthType, isJoinedLesson and the pager adapter read back later. A
 * catalog click on a video adds one tagged video fragment; showVideoFragment and removeVideo flip
 * isVideoShown and isVideoOpen, which drive panel dragging, placeholder height and rotation. Each
 * lesson's expanded panel and tab position are cached under its lessonId.
 */
package com.valrevio.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.nineoldandroids.view.ViewHelper;
import com.yt.ytdeep.client.dto.BuyResultDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.valnevel.redpoint.RedPointManager;
import com.valrevio.valnevel.redpoint.RedPointType;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.service.ServiceLocator;
import com.valrevio.compat.VersionUtils;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.settings.CacheManager;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.event.LessonJoinedEvent;
import com.valrevio.kdtk.event.LessonLoadedEvent;
import com.valrevio.kdtk.event.OrderEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.constant.BizType;
import com.valrevio.kdtk.model.LessonParam;
import com.valrevio.kdtk.ui.PagerSlidingTabStrip;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.video.OrientationDetector;
import com.valrevio.kdtk.video.OrientationDetector.OrientationSide;
import com.valrevio.kdtk.view.AudioBackgroundPlayView;
import com.valrevio.kdtk.view.ButtonWithLoading;
import com.valrevio.zzm.lesson.adapter.LessonPagerAdapter;
import com.valrevio.zzm.lesson.fragment.CatalogFragment;
import com.valrevio.zzm.lesson.fragment.VideoFragment;
import com.valrevio.zzm.live.LiveUtils;
import com.valrevio.zzm.view.SlidingUpPanelLayout;
import com.valrevio.zzm.view.SlidingUpPanelLayout.PanelState;

import java.util.Locale;

/**
 * Lesson 详情页<br>
 * 顶部为视频/缩略图区域，下方为可上拉的面板，面板内是 tab 和 ViewPager。
 */
public class LessonDetailActivity extends ShareBaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, OrientationDetector.OrientationListener {

	/**
	 * ZERO and ONE are the values written to the panel-state cache, where "1" means expanded and
	 * "0" collapsed. ZERO is also the default tab position and the default battery level.
	 */
	private static final int ZERO = 0;
	private static final int ONE = 1;
	/**
	 * 购买状态键：BUY_STATE
	 */
	static final String BUY_STATE_KEY = "BUY_STATE";
	/**
	 * 是否已参与的标志位：IS_JOINED_LESSON
	 */
	static final String JOINED_LESSON_KEY = "IS_JOINED_LESSON";
	/** 购买状态 ：未知 */
	static final int STATE_UNKNOWN = -3;
	/** 购买状态 ：正在查询 */
	static final int STATE_BUYING = -2;
	/** 购买状态 ：未购买 */
	static final int STATE_NOT_BOUGHT = -1;
	/** 购买状态 ：已购买 */
	static final int STATE_BOUGHT = 1;

	/**
	 * Both prefixes get lessonId appended, so each lesson remembers its own panel state and tab.
	 * For example, lesson 42 uses LESSON_PANEL_STATE_42.
	 */
	private static final String PANEL_STATE_KEY_PREFIX = "LESSON_PANEL_STATE_";
	private static final String TAB_CACHE_KEY_PREFIX = "LESSON_TAB_CACHE_";
	/**
	 * findVideoFragment looks the video fragment up by this tag. playResource must add it under
	 * the same tag, or the existing window would not be found and reused.
	 */
	private static final String VIDEO_FRAGMENT_TAG = "FRAG_VIDEO";

	private SlidingUpPanelLayout slidingPanel;
	private ImageView thumbView;
	private View placeholderView;
	/**
	 * Set after the first buy-state reply, whether it succeeded or failed. checkLiveRedirect waits
	 * for this flag, so it only acts once buyState has been settled.
	 */
	private boolean isBuyChecked;
	// 分享
	private ShareDialog shareDialog;
	/**
	 * Stores panel and tab state per lesson. It is released in onDestroy.
	 */
	private CacheManager cacheManager;
	// 方向监控
	private OrientationDetector orientationDetector;

	private DiagnosisHelper diagnosisHelper;

	/**
	 * Read once in onCreate from the "lessonId" extra, and 0 when that extra is missing. Every
	 * service call and cache key uses it.
	 */
	private long lessonId;
	// 状态
	private LoadingDataTipsView loadingTips;
	// tab 内容
	private ViewPager viewPager;
	// tab 指示器
	private PagerSlidingTabStrip tabStrip;
	// ViewPager Adapter
	private LessonPagerAdapter pagerAdapter;
	// 参与按钮
	private ButtonWithLoading joinButton;
	// 顶部栏
	private View topBar;

	/**
	 * Moves from STATE_UNKNOWN to STATE_BUYING while a query runs. A reply then sets STATE_BOUGHT
	 * or STATE_NOT_BOUGHT, and a failure drops back to unknown. onEvent can also set STATE_BOUGHT
	 * directly.
	 */
	private int buyState = STATE_UNKNOWN;
	private TextView shareButton;

	/**
	 * A single callback instance serves every loadBuyState call. Each call overwrites its
	 * joinClicked flag, so the most recent request decides whether the reply continues into
	 * joining or paying.
	 */
	private BuyResultCallback buyResultCallback = new BuyResultCallback();
	/**
	 * 目录回调 目录点击和播放列表获取在这里实现。
	 */
	private CatalogFragment.CatalogListener catalogListener = new CatalogFragment.CatalogListener() {

		@Override
		public void onClickResource(ResourceDTO resourceDTO) {
			// The constant is on the left, so a resource with a null type takes the non-video
			// branch and closes any open video.
			if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(resourceDTO.getType())) {
				// 是视频就播放
				playResource(resourceDTO);
			} else {
				// 非视频资源，移除视频 fragment
				removeVideo();
			}
		}

		@Override
		public void toPayLesson() {
			toPayPage();
		}

		@Override
		public void isBought() {
			// Re-queries the bought state from cache without continuing into a join. The reply
			// still refreshes the tabs through renderBuyState.
			loadBuyState(true, false);
		}
	};

	/**
	 * 视频界面回调 点击关闭按钮和获取当前的 LessonDTO。
	 */
	private VideoFragment.VideoListener videoListener = new VideoFragment.VideoListener() {

		@Override
		public void onCloseClick() {
			removeVideo();
		}

		@Override
		public LessonDTO getLessonDTO() {
			return getLessonDTO2();

		}

		@Override
		public void onPlayClick(boolean isPause) {
			// Pausing counts as not shown. That shrinks the placeholder to the join-button height
			// and, in portrait, lets the panel be dragged again.
			isVideoShown = !isPause;
			if (UiUtils.isPortrait(LessonDetailActivity.this)) {
				// In landscape the panel and placeholder are hidden. onConfigurationChanged
				// recomputes both on the way back to portrait.
				slidingPanel.setTouchEnabled(isPause);
				updateVideoPlaceholder();
			}
		}

		@Override
		public ResourceDTO getNextPlayVideoResource() {
			// The next video comes from the catalog tab. It is null until the detail has loaded
			// and the adapter and catalog fragment exist.
			if (pagerAdapter != null) {
				CatalogFragment catalog = pagerAdapter.getLessonCatalogFrag();
				if (catalog != null) {
					return catalog.getNextPlayVideoResource();
				}
			}
			return null;
		}
	};

	/**
	 * 视频是否处于显示播放状态（暂停时为 false），影响占位高度和面板能否拖动<br>
	 * 
	 * @see #isVideoOpen
	 */
	private boolean isVideoShown = false;
	/**
	 * 视频窗口是否打开<br>
	 * 打开时才跟随设备方向旋转屏幕。
	 * 
	 * @see #isVideoShown
	 */
	private boolean isVideoOpen = false;

	// 电池广播接收者
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Battery updates reach the video fragment only while one exists. They also stop
			// between onPause and onResume, when the receiver is unregistered.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				VideoFragment videoFragment = findVideoFragment();
				if (videoFragment != null) {
					// level is widened to float before being passed on. scale defaults to 100 when
					// the extra is absent, so a reply of level 45 with no scale reaches setBattery
					// as 45.0 and 100.
					float level = intent.getIntExtra("level", ZERO);
					int scale = intent.getIntExtra("scale", 100);
					videoFragment.setBattery(level, scale);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so the cache exists before the base class's setup runs.
		cacheManager = new CacheManager(this);
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the launcher gives no lessonId.
		this.lessonId = getIntent().getLongExtra("lessonId", 0L);

		setContentView(R.layout.activity_lesson_detail);

		// Registered for the whole lifetime and undone in onDestroy, so OrderEvent reaches onEvent
		// even while the screen is paused.
		EventBus.register(this);

		orientationDetector = new OrientationDetector(this);
		orientationDetector.setOrientationListener(this);
		// The detector stays enabled until onDestroy. onOrientationChanged ignores its reports
		// unless a video window is open.
		orientationDetector.enable();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 后台播放条显示时需要预留其高度
		if (isBgPlayViewShown()) {
			// Only the height is recomputed, leaving room for the background play bar. Unlike
			// setPanelHeight, the saved panel state is not re-applied on every resume.
			setPanelHeightOnly(true);
		}

		// 注册广播
		try {
			// Registered in onResume and unregistered in onPause. Exceptions from either call are
			// swallowed; for example, unregisterReceiver throws IllegalArgumentException for a
			// receiver that is not registered.
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver, intentFilter);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 注销广播
		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs on every destroy, so the expanded or collapsed panel is restored the next time the
		// same lesson opens.
		savePanelState();

		cacheManager.release();

		EventBus.unregister(this);

		if (null != orientationDetector) {
			orientationDetector.disable();
		}

		if (diagnosisHelper != null) {
			// diagnosisHelper only exists once initData has run, hence the null check.
			diagnosisHelper.markReadyAndPersist();
			diagnosisHelper.release();
		}
	}

	@Override
	protected void initView() {
		setTitleText(getString(R.string.lesson_detail));
		// 改为只显示分享
		initShareButton();

		thumbView = (ImageView) findViewById(R.id.view_thumb);
		placeholderView = findViewById(R.id.view_zhan_wei);
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.view_sliding_up);
		loadingTips = (LoadingDataTipsView) findViewById(R.id.view_error_tip);
		joinButton = (ButtonWithLoading) findViewById(R.id.view_button);
		topBar = findViewById(R.id.bar_top);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.view_tabs);

		joinButton.setOnClickListener(this);

		// Retry on the error view: it reloads the detail bypassing cache (false), re-queries the
		// join state, and re-queries the bought state from cache.
		loadingTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingTips.showLoading();
				loadDetail(false);
				loadJoinState(true);
				loadBuyState(true, false);
			}
		});

		viewPager.addOnPageChangeListener(this);

		// 设置播放器高度，按 16:9 的比例
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
		// The thumbnail height comes from getVideoHeight. It matches the video placeholder, so
		// swapping thumbnail and video keeps the layout steady.
		lp.height = getVideoHeight();
		thumbView.setLayoutParams(lp);

		// After the activity is recreated, the fragment manager may already hold the tagged video
		// fragment. Re-attaching the listener and applying the video layout keeps the screen
		// consistent with it.
		VideoFragment videoFragment = findVideoFragment();
		if (videoFragment != null) {
			// 如果有视频就显示视频
			showVideoFragment(videoFragment);
		}

		findViewById(R.id.layout_root).setFitsSystemWindows(true);

		keepScreenOn();

		// jellyBean_16Up 起布局延伸到状态栏下方
		if (VersionUtils.jellyBean_16Up()) {
			// The root fits system windows, so its content is padded below the status bar while
			// the layout itself extends underneath it.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	@Override
	protected void initData() {
		// The panel height is computed before any data arrives, and this is the only place the
		// saved panel state is restored.
		setPanelHeight(isBgPlayViewShown());
		if (audioBackgroundPlayView != null) {
			audioBackgroundPlayView.setOnClickListener(this);
		}

		// The loading view stays up until loadDetail either hides it on success or renders the
		// empty state on failure with no local data.
		loadingTips.showLoading();
		// Created before loadDetail, because the detail success callback calls setLessonDTO on it.
		diagnosisHelper = new DiagnosisHelper();

		// The first detail load may use cache. Join and buy state are queried in parallel, and
		// their replies can arrive in any order.
		loadDetail(true);
		loadJoinState(true);
		loadBuyState(true, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 切换横屏和竖屏的控制
		int visibility = View.GONE;
		// Landscape hides the tabs, pager, top bar and placeholder, leaving only the video area.
		// In portrait the join button comes back only if the joined extra is false.
		if (UiUtils.isPortrait(this)) {
			visibility = View.VISIBLE;
		}
		tabStrip.setVisibility(visibility);
		viewPager.setVisibility(visibility);
		if (visibility == View.VISIBLE && !isJoinedLesson()) {
			joinButton.setVisibility(View.VISIBLE);
		} else {
			joinButton.setVisibility(View.GONE);
		}
		topBar.setVisibility(visibility);
		// updateVideoPlaceholder sets visibility from the computed height. The next line then
		// overrides it from orientation alone.
		updateVideoPlaceholder();
		placeholderView.setVisibility(visibility);
		// The panel can be dragged only in portrait with no video actively showing.
		slidingPanel.setTouchEnabled(UiUtils.isPortrait(this) && !isVideoShown);
	}

	@Override
	public void onBackPressed() {
		// 如果是横屏就修改回竖屏
		if (UiUtils.isPortrait(this)) {
			super.onBackPressed();
		} else {
			// In landscape, back first forces portrait instead of leaving the screen.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_add == v.getId()) {
			// 参与课程按钮
			onJoinClick();
		} else if (R.id.option == v.getId()) {
			// 分享按钮
			showShareDialog();
		} else if (R.id.ib_close == v.getId()) {
			// 关闭按钮：停止后台播放
			hideVideo();
		}
	}

	/**
	 * 参与按钮监听
	 * <p>
	 * 
	 * <pre>
	 * 检查参与权限，如果有权限就直接参与，否则引导用户付费。
	 * </pre>
	 * 
	 */
	private void onJoinClick() {
		// The auth type comes from the lessonDTO extra stored by loadDetail. Only the price and
		// learning-card types check buyState.
		Integer authType = getAuthType();
		if (LessonDTO.LESSON_AUTHTYPE_NEED_PRICE.equals(authType)
				|| LessonDTO.LESSON_AUTHTYPE_NEED_LEARN_CARD.equals(authType)) {
			// 需要付费或学习卡的课程
			switch (buyState) {
			case STATE_UNKNOWN:
				// The state is unknown when no query has run or the last one failed. This
				// re-queries with joinClick true, so the reply goes straight into joining or the
				// pay page.
				loadBuyState(true, true);
				break;
			case STATE_BUYING:
				// A query is already in flight. Flagging its callback makes that reply continue
				// the join flow, instead of starting a second request.
				buyResultCallback.setJoinClick(true);
				break;
			case STATE_NOT_BOUGHT:
				toPayPage();
				break;
			case STATE_BOUGHT:
				joinLesson2();
				break;
			default:
				break;
			}
		} else {
			// 无需付费的课程
			joinLesson2();
		}
	}

	/**
	 * 加载课程详情
	 * 
	 * <pre>
	 * 成功后启用分享按钮并刷新界面，失败且无本地数据时禁用分享按钮
	 * </pre>
	 * 
	 * @param isCache
	 */
	private void loadDetail(boolean isCache) {
		// The id is re-read from the Intent, with the same default of 0 as the lessonId field.
		long lessonId = getIntent().getLongExtra("lessonId", 0L);
		ServiceLocator.getInstance().getLessonService().detail(lessonId, isCache, new INetDataHandler<LessonDTO>() {
			@Override
			public void bizSuccess(LessonDTO lessonDTO) {
				// Replies are applied only while isAlive is true, so views are not touched after
				// the screen has gone.
				if (isAlive) {
					loadingTips.hide();
					ViewHelper.setAlpha(shareButton, 1f);
					shareButton.setEnabled(true);
					// The DTO must be in the Intent before loadThumbnail calls setupTabs. The
					// adapter is built from getIntent().getExtras(), and getAuthType,
					// getLessonDTO2 and showShareDialog read the same extra.
					putIntentExtra("lessonDTO", lessonDTO);
					loadThumbnail(lessonDTO);
					EventBus.postEvent(new LessonLoadedEvent(lessonDTO));
					// Called here and from the buy-state callback. Whichever reply comes second
					// finds both the lessonDTO and isBuyChecked in place and can redirect.
					checkLiveRedirect();
					diagnosisHelper.setLessonDTO(lessonDTO);
				}
			}

			@Override
			public boolean bizFail(RPCResult<LessonDTO> rpcResult, NetResponse<LessonDTO> netResponse) {
				// If an earlier or cached lessonDTO is already stored, a failure leaves that
				// content on screen. The empty view and disabled share button appear only with no
				// data at all.
				if (isAlive && getLessonDTO2() == null) {
					// 没有本地数据时才显示为空
					ViewHelper.setAlpha(shareButton, .5f);
					shareButton.setEnabled(false);
					loadingTips.renderEmpty(netResponse.getMsg(), R.drawable.icon_empty_data,
							UiUtils.getColor(R.color.color_99));
				}
				return false;
			}
		});
	}

	/**
	 * 读取是否购买成功
	 * 
	 * @param joinClick
	 *            是否是点击了参与按钮
	 * @param isCache
	 *            是否使用缓存数据
	 */
	private void loadBuyState(boolean isCache, final boolean joinClick) {
		// The flag is set before the request goes out, so even an immediate reply sees it.
		// STATE_BUYING lets onJoinClick join this request instead of starting another.
		buyResultCallback.setJoinClick(joinClick);
		buyState = STATE_BUYING;
		// The lesson id is sent as a string, built with "" + lessonId.
		ServiceLocator.getInstance().getUserOrderService()
				.isBuyV2(UserManager.getInstance().getUserId(), "" + lessonId,
						UserOrderDTO.USERORDER_ORDERTYPE_BUY_LESSON, isCache, buyResultCallback);
	}

	/**
	 * 是否已参加该课程的处理类
	 * 
	 * @param handle
	 *            是否处理界面ui显示
	 */
	private void loadJoinState(final boolean handle) {
		Long userId = UserManager.getInstance().getUserId();
		ServiceLocator.getInstance().getLessonService().isJoin(lessonId, userId, new INetDataHandler<BaseType>() {

			@Override
			public void bizSuccess(BaseType baseType) {
				if (isAlive && handle) {
					// Only the exact string "true" counts as joined; a null result or any other
					// value shows the join button. The outcome goes into the Intent for
					// isJoinedLesson and onConfigurationChanged.
					boolean hideJoinButton = baseType != null && "true".equals(baseType.getResult());
					joinButton.setVisibility(hideJoinButton ? View.GONE : View.VISIBLE);
					getIntent().putExtra(JOINED_LESSON_KEY, hideJoinButton);
					updateVideoPlaceholder();
				}
			}

			@Override
			public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> netResponse) {
				// On failure the button is shown only if no earlier success recorded the lesson as
				// joined.
				if (isAlive && handle && !isJoinedLesson()) {
					// 获取失败且未参与，显示参与按钮
					joinButton.setVisibility(View.VISIBLE);
					updateVideoPlaceholder();
				}
				return false;
			}
		});
	}

	/**
	 * 参与课程，调用前启动按钮的加载动画
	 */
	private void joinLesson2() {
		// Loading stops in both the success and failure replies while the screen is alive.
		joinButton.startLoading();
		ServiceLocator.getInstance().getLessonService().joinLesson(lessonId, new INetDataHandler<BaseType>() {
			@Override
			public void bizSuccess(BaseType baseType) {
				if (isAlive) {
					joinButton.stopLoading();
				}
				// A reply without "true" just stops the loading, with no toast and no state
				// change.
				if (isAlive && baseType != null && "true".equals(baseType.getResult())) {
					CustomToast.showToast(R.string.join_lesson_success);

					// 参与成功后记录红点并通知
					RedPointManager.getInstance().saveRedPointData(RedPointType.JOIN_LESSON, null);
					EventBus.postEvent(new LessonJoinedEvent());

					// Hides the button, re-checks the join state without touching the UI, and
					// moves to the second tab.
					onJoinSuccess();
				}
			}

			@Override
			public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> netResponse) {
				if (isAlive) {
					joinButton.stopLoading();
					CustomToast.showToast(netResponse.getMsg());
				}
				return false;
			}
		});
	}

	/**
	 * 加载缩略图
	 * 
	 * <pre>
	 * 同时加载 tab 的 Fragment。
	 * </pre>
	 * 
	 * @param lessonDTO
	 */
	private void loadThumbnail(LessonDTO lessonDTO) {
		// 加载头图
		if (lessonDTO != null) {
			// The same default image is used both as placeholder and for failure.
			ImageLoader2.loadImage(this, lessonDTO.getThumbnails(), R.drawable.default_img_rect,
					R.drawable.default_img_rect, thumbView);
		}

		// 加载目录 Fragment
		setupTabs(lessonDTO);
	}

	/**
	 * 数据加载完成后创建或刷新 tab 的 Fragment
	 * 
	 * @param lessonDTO2
	 */
	private void setupTabs(LessonDTO lessonDTO2) {
		// The first call creates the adapter from the current extras, which already hold lessonDTO
		// and whatever buy or join state has arrived. Later calls refresh the existing fragments
		// instead.
		if (pagerAdapter == null) {
			pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager(), getIntent().getExtras(), catalogListener);
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			pagerAdapter.notifyDataSetChanged();
		} else {
			pagerAdapter.refreshFragments(lessonDTO2, getIntent().getExtras());
		}
		// Runs after every detail success, so each reload moves the pager back to the cached tab.
		restoreTabState();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The panel uses the selected page's scrollable view to coordinate its drag with content
		// scrolling. When the adapter returns null, the previous view is kept.
		View scrollableView = null;
		if (pagerAdapter != null) {
			scrollableView = pagerAdapter.getScrollableView(position);
		}
		if (scrollableView != null) {
			slidingPanel.setScrollableView(scrollableView);
		}

		// Also fires for setCurrentItem calls that change the page, such as restoreTabState and
		// onJoinSuccess, so those positions are saved too.
		saveTabState();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 移除视频<br>
	 * 点击非视频资源时也会调用。<br>
	 * 
	 * <pre>
	 * 清理播放效果：
	 * 面板恢复可拖动
	 * 缩略图显示
	 * </pre>
	 */
	private void removeVideo() {
		VideoFragment videoFragment = findVideoFragment();
		if (videoFragment != null) {
			// commitAllowingStateLoss lets removal go through even when it runs after the activity
			// state has been saved.
			getSupportFragmentManager().beginTransaction().remove(videoFragment).commitAllowingStateLoss();
		}
		// Undoes every effect of showVideoFragment, so the thumbnail, panel dragging and
		// placeholder return to the no-video layout.
		slidingPanel.setTouchEnabled(true);
		thumbView.setVisibility(View.VISIBLE);
		isVideoShown = false;
		isVideoOpen = false;
		updateVideoPlaceholder();
	}

	/**
	 * 播放资源
	 * <p>
	 * 没有视频窗口时新建，否则切换视频源
	 * 
	 * @param resourceDTO
	 */
	private void playResource(ResourceDTO resourceDTO) {
		VideoFragment videoFragment = findVideoFragment();
		if (videoFragment == null) {
			// 创建新的视频窗口
			videoFragment = VideoFragment.newInstance(resourceDTO, lessonId);

			// Added into fl_container under VIDEO_FRAGMENT_TAG, so later clicks reuse this
			// fragment through openVideo.
			getSupportFragmentManager().beginTransaction().add(R.id.fl_container, videoFragment, VIDEO_FRAGMENT_TAG)
					.commitAllowingStateLoss();
		} else {
			// 用已经存在的视频窗口切换资源
			videoFragment.openVideo(resourceDTO);
		}
		// Applied to both a new and a reused fragment, so the listener is always attached and the
		// panel is locked.
		showVideoFragment(videoFragment);

		// 如果后台播放条在显示，就停止后台播放
		if (isBgPlayViewShown()) {
			// Starting a video stops background audio and hides its bar, which recomputes the
			// panel height without the bar margin.
			hideVideo();

			// 500 毫秒后收起面板。
			placeholderView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAlive) {
						// Checks isAlive because the delayed run can fire after the screen is
						// gone.
						slidingPanel.setPanelState(PanelState.COLLAPSED);
					}
				}
			}, 500);
		}
	}

	/**
	 * 显示视频<br>
	 * 
	 * <pre>
	 * 准备播放效果：
	 * 面板收起且不可拖动
	 * 缩略图不可见
	 * </pre>
	 * 
	 * @param videoFragment
	 */
	private void showVideoFragment(VideoFragment videoFragment) {
		videoFragment.setDelegate(videoListener);

		// Collapsed and locked, so the panel cannot cover the playing video.
		slidingPanel.setPanelState(PanelState.COLLAPSED);
		slidingPanel.setTouchEnabled(false);
		thumbView.setVisibility(View.GONE);
		isVideoShown = true;
		isVideoOpen = true;
		updateVideoPlaceholder();
	}

	/**
	 * 获取当前视频 Fragment
	 * 
	 * @return
	 */
	private VideoFragment findVideoFragment() {
		// Returns null when no video has been added, or once a removal has been committed.
		return (VideoFragment) getSupportFragmentManager().findFragmentByTag(VIDEO_FRAGMENT_TAG);
	}

	/**
	 * 根据授权类型跳转到不同的支付页<br>
	 * 会被不需要支付的情况调用。
	 * 
	 */
	private void toPayPage() {
		// For any other auth type, including a null one before the detail loads, nothing happens.
		Integer authType = getAuthType();
		if (LessonDTO.LESSON_AUTHTYPE_NEED_PRICE.equals(authType)) {
			FeedbackNavigator.toOrderDetailActivity(this, lessonId, UserOrderDTO.USERORDER_ORDERTYPE_BUY_LESSON,
					getIntent().getStringExtra("srcChannel"));
		} else if (LessonDTO.LESSON_AUTHTYPE_NEED_LEARN_CARD.equals(authType)) {
			FeedbackNavigator.toStudyCardActivity(this);
		}
	}

	/**
	 * 返回授权类型
	 * 
	 * @see LessonDTO#getAuthType()
	 * @return
	 */
	private Integer getAuthType() {
		// Null until loadDetail has stored a lessonDTO.
		LessonDTO lessonDTO = (LessonDTO) getIntent().getSerializableExtra("lessonDTO");
		return lessonDTO != null ? lessonDTO.getAuthType() : null;
	}

	/**
	 * 设置面板的高度：竖屏高度减去状态栏、标题栏和 16:9 的视频区域。<br>
	 * 只用于高度变化。
	 * 
	 * @param isBgPlayActive
	 */
	public void setPanelHeightOnly(boolean isBgPlayActive) {
		// Taking min and max makes the result independent of the current orientation. A 1080x1920
		// screen gives width 1080 and height 1920 both ways.
		int screenWidth = Math.min(UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
		int screenHeight = Math.max(UiUtils.getScreenWidth(), UiUtils.getScreenHeight());

		if (isBgPlayActive) {
			// While the background play bar is shown, its margin is taken from the usable height.
			screenHeight -= AudioBackgroundPlayView.BOTTOM_MARGIN;
		}

		int videoHeight = (int) (screenWidth * 9f / 16);
		int lessonSpaceTabHeight = UiUtils.getDimension(R.dimen.common_item_height);
		int paddingTop = UiUtils.getStatusBarHeight();

		// For example, with height 1920, status bar 72 and tab item 132, the video is 1080*9/16 =
		// 607. The panel is then 1920 - (72 + 132 + 607) = 1109.
		int panelHeight = screenHeight - (paddingTop + lessonSpaceTabHeight + videoHeight);
		slidingPanel.setPanelHeight(panelHeight);
	}

	/**
	 * 设置面板的高度，并恢复上次保存的面板状态。
	 * 
	 * @param isBgPlayActive
	 */
	public void setPanelHeight(boolean isBgPlayActive) {
		setPanelHeightOnly(isBgPlayActive);
		restorePanelState();
	}

	@Override
	public void onOrientationChanged(OrientationSide orientationSide) {
		// The screen follows the device only while a video window is open and system auto-rotate
		// is on. Any side other than LEFT, RIGHT or TOP leaves the orientation unchanged.
		if (isVideoOpen && CrashReportHelper.isSystemRotationOn()) {
			// 视频窗口打开且开启了系统自动旋转才需要翻转
			if (OrientationSide.LEFT == orientationSide) {
				// LEFT maps to reverse landscape and RIGHT to normal landscape.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else if (OrientationSide.RIGHT == orientationSide) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (OrientationSide.TOP == orientationSide) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * 更新播放器占位视图高度
	 */
	private void updateVideoPlaceholder() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) placeholderView.getLayoutParams();

		// The placeholder reserves space below the panel: the video height while playing, plus
		// 44dp when the join button shows. For example, 607 + 132 (44dp at 3x) = 739; a total of 0
		// hides it.
		int newHeight = 0;
		if (isVideoShown) {
			newHeight = getVideoHeight();
		}
		int buttonHeight = 0;
		if (joinButton.getVisibility() == View.VISIBLE) {
			buttonHeight = DensityUtil.dp2px(44);
		}
		newHeight += buttonHeight;

		layoutParams.height = newHeight;

		placeholderView.setVisibility(newHeight > 0 ? View.VISIBLE : View.GONE);
		placeholderView.setLayoutParams(layoutParams);
	}

	/**
	 * 视频高度
	 * 
	 * @return
	 */
	private int getVideoHeight() {
		// Uses the same 16:9 rule on the shorter side as setPanelHeightOnly, so the thumbnail,
		// placeholder and panel math agree.
		int screenWidth = Math.min(UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
		int videoHeight = (int) (screenWidth * 9f / 16);
		return videoHeight;
	}

	/**
	 * 获取 LessonDTO。
	 * 
	 * @return
	 */
	private LessonDTO getLessonDTO2() {
		// Null until loadDetail has stored one.
		return (LessonDTO) getIntent().getSerializableExtra("lessonDTO");
	}

	/**
	 * 显示分享对话框。
	 * <p >
	 * 同时记录分享点击事件
	 * </p>
	 * 
	 */
	private void showShareDialog() {
		// 防止数据加载之前点击分享
		final LessonDTO lessonDTO = getLessonDTO2();
		// Clicks made before the detail loads do nothing, since there is nothing to share yet.
		if (lessonDTO != null) {

			EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_LESSON_SHARE, lessonId, lessonDTO.getName());

			// The dialog is built once and reused, and keeps the lessonDTO captured on this first
			// call.
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this) {
					@Override
					public ShareMedia getSocialShareMedia(int which) {
						ShareMedia shareMedia = new ShareMedia(LessonDetailActivity.this, null, ShareMedia.TYPE_WEBPAGE,
								true);
						// lessonId fills both query parameters. For example, 42 gives
						// "?lessonId=42&_appbiz=lesson&lessonid=42&srcchannel=share" appended to
						// getShareHost() + "/lesson.htm".
						String params = String.format(
								Locale.CHINA,
								"?lessonId=%d&_appbiz=lesson&lessonid=%d&srcchannel=share",
								lessonId, lessonId);
						String targetUrl = getShareHost() + "/lesson.htm" + params;

						switch (which) {
						// Only channel code 600 gets a text body, built from share_lesson_weibo
						// with the name and link. Every channel gets the title, content, picture
						// and URL set below.
						case 600:
							shareMedia.setText(LessonDetailActivity.this.getString(R.string.share_lesson_weibo,
									lessonDTO.getName(), targetUrl));
							break;
						default:
							break;
						}

						String description = lessonDTO.getDescription();
						// An empty or null description falls back to a default string resource.
						if (TextUtils.isEmpty(description)) {
							description = LessonDetailActivity.this.getString(R.string.lesson_detail_share_default_desc);
						}
						shareMedia.setContent(description);
                        shareMedia.setPicture(lessonDTO.getThumbnails());
                        shareMedia.setTitle(lessonDTO.getName());
						shareMedia.setTargetUrl(targetUrl);

						return shareMedia;
					}
				};
			}

			shareDialog.setTitle("分享到");
			shareDialog.show();
		}
	}

	private void initShareButton() {
		shareButton = (TextView) findViewById(R.id.option);
		shareButton.setVisibility(View.VISIBLE);
		// The text is cleared so the button shows only the share icon.
		shareButton.setText("");
		DrawableUtil.setDrawables(shareButton, R.drawable.ic_share, 2);
		shareButton.setOnClickListener(this);

	}

	/**
	 * 保存面板状态
	 */
	private void savePanelState() {
		// Only EXPANDED is stored as 1; any other panel state is stored as 0.
		if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
			cacheManager.putCache(PANEL_STATE_KEY_PREFIX + lessonId, "" + ONE);
		} else {
			cacheManager.putCache(PANEL_STATE_KEY_PREFIX + lessonId, "" + ZERO);
		}
	}

	/**
	 * 恢复面板状态
	 */
	private void restorePanelState() {
		String stateValue = cacheManager.getCache(PANEL_STATE_KEY_PREFIX + lessonId);
		boolean isEmpty = TextUtils.isEmpty(stateValue);
		try {
			if (!isEmpty) {
				// Any number other than 1 collapses the panel. Text that is not a number throws,
				// is swallowed, and leaves the panel as it is.
				int intValue = Integer.valueOf(stateValue);
				slidingPanel.setPanelState(intValue == ONE ? PanelState.EXPANDED : PanelState.COLLAPSED);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 保存 tab 当前的值到缓存
	 */
	private void saveTabState() {
		cacheManager.putCache(tabCacheKey(), "" + viewPager.getCurrentItem());
	}

	/**
	 * 恢复 tab 的状态
	 */
	private void restoreTabState() {
		try {
			String cache = cacheManager.getCache(tabCacheKey());
			// Empty cache means tab 0. position % 2 maps the cached value onto the first two tabs,
			// so a cached 2 becomes 0 and 3 becomes 1.
			Integer position = TextUtils.isEmpty(cache) ? ZERO : Integer.valueOf(cache);
			// 缓存的位置限定在前两个 tab
			viewPager.setCurrentItem(position % 2, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String tabCacheKey() {
		return TAB_CACHE_KEY_PREFIX + lessonId;
	}

	private void onJoinSuccess() {
		// The join button is gone, so the placeholder shrinks by 44dp. setCurrentItem(1) also
		// saves tab 1 through onPageSelected.
		joinButton.setVisibility(View.GONE);
		updateVideoPlaceholder();

		// 参与成功后再查询一次参与状态，不处理界面
		loadJoinState(false);

		// 参与成功后，把 viewPager 切换到第 2 页
		viewPager.setCurrentItem(1, false);
	}

	/**
	 * 订单事件回调。
	 * <p>
	 * 这里去判断是否是自己需要知道购买结果的业务，然后修改参与状态
	 * </p>
	 * 
	 * @param orderEvent
	 */
	public void onEvent(OrderEvent orderEvent) {
		// Only events whose state equals 1 are handled.
		if (1 == orderEvent.getState()) {
			// An event matches in either of two ways. One is the buy-lesson order type, with no id
			// check. The other is a BizType.LESSON event whose bizId equals this lessonId.
			boolean buyLesson = UserOrderDTO.USERORDER_ORDERTYPE_BUY_LESSON.equals(orderEvent.getBizType());
			if (buyLesson || isLessonBizEvent(orderEvent)) {

				// Set directly without a query, stored in the Intent and pushed to the tabs, so
				// the join flow sees the lesson as bought.
				buyState = STATE_BOUGHT;
				getIntent().putExtra(BUY_STATE_KEY, buyState);
				if (pagerAdapter != null) {
					pagerAdapter.renderBuyState(buyState);
				}

				// The toast, red point and LessonJoinedEvent happen only for the buy-lesson order
				// type, not for a lesson-biz event match.
				if (buyLesson) {
					CustomToast.showToast(R.string.join_lesson_success);
					RedPointManager.getInstance().saveRedPointData(RedPointType.JOIN_LESSON, null);
					EventBus.postEvent(new LessonJoinedEvent());

				}

				// The re-query below uses its own empty handler, not buyResultCallback. It leaves
				// buyState, joinClicked and isBuyChecked untouched.
				onJoinSuccess();

				// 重新查询一次购买状态
				ServiceLocator.getInstance().getUserOrderService()
						.isBuyV2(UserManager.getInstance().getUserId(), "" + lessonId,
								UserOrderDTO.USERORDER_ORDERTYPE_BUY_LESSON, true, new INetDataHandler<BuyResultDTO>() {

									@Override
									public void bizSuccess(BuyResultDTO buyResultDTO) {

									}

									@Override
									public boolean bizFail(RPCResult<BuyResultDTO> rpcResult,
											NetResponse<BuyResultDTO> netResponse) {
										return false;
									}
								});
			}
		}
	}

	private void keepScreenOn() {
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 检查是否是本课程的业务消息
	 * 
	 * @param orderEvent
	 * @return
	 */
	private boolean isLessonBizEvent(OrderEvent orderEvent) {
		// Both the business type and the id must match this lesson.
		return BizType.LESSON == orderEvent.getBizType() && lessonId == orderEvent.getBizId();
	}

	/**
	 * 是否已参与课程
	 * 
	 * @return
	 */
	private boolean isJoinedLesson() {
		// False until a loadJoinState success stores a result.
		return getIntent().getBooleanExtra(JOINED_LESSON_KEY, false);
	}

	/**
	 * 未付费需弹框提示
	 */
	private void showPayDialog() {
		// The confirm button closes the dialog and opens the matching pay page; the left button
		// only closes it.
		final ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
		confirmDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				toPayPage();
			}
		});

		// Texts are set only for the price and learning-card types.
		Integer authType = getAuthType();
		if (LessonDTO.LESSON_AUTHTYPE_NEED_PRICE.equals(authType)) {
			confirmDialog.setLeftAndRightText(getString(R.string.cancel), getString(R.string.purchase));
			confirmDialog.render(getString(R.string.tip_view_lesson_after_pay));
		} else if (LessonDTO.LESSON_AUTHTYPE_NEED_LEARN_CARD.equals(authType)) {
			confirmDialog.setLeftAndRightText(getString(R.string.cancel), getString(R.string.go_bound));
			confirmDialog.render(getString(R.string.bound_study_card_tips));
		}

		confirmDialog.setOnLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});

		confirmDialog.show();
	}

	/**
	 * 从直播入口进入时，购买状态查询完成后跳转直播详情或提示付费
	 */
	private void checkLiveRedirect() {
		// Runs only when the screen was opened with a liveId. It needs both the loaded lessonDTO
		// and a finished buy check, so it is called from both callbacks.
		if (getIntent().hasExtra("liveId")) {
			LessonDTO lessonDTO = getLessonDTO2();
			long liveId = getIntent().getLongExtra("liveId", 0L);
			Pair<Boolean, ResourceDTO> resourcePair = LiveUtils.findResourceByLiveId(lessonDTO, liveId);
			// Nothing happens when LiveUtils finds no resource for the liveId, or while the buy
			// check is still pending.
			if (resourcePair != null && isBuyChecked) {
				// The pay dialog appears when the pair's first flag is false and the lesson isn't
				// bought. In every other case the live detail page opens with the found resource.
				if (!resourcePair.first && STATE_BOUGHT != buyState) {
					showPayDialog();
				} else {
					FeedbackNavigator.toLiveDetailActivity(this, liveId, new LessonParam(lessonDTO),
							resourcePair.second);
				}
			}
		}
	}

	/**
	 * 停止后台音频播放<br>
	 * 后台播放条显示时将其隐藏并重新计算面板高度。
	 */
	private void hideVideo() {

		// The background service is stopped only if ServiceUtil reports it active.
		if (ServiceUtil.isActive()) {
			ServiceUtil.stopService(this);
		}

		// Hiding the bar frees its margin, so the panel height is recomputed with isBgPlayActive
		// false.
		if (isBgPlayViewShown()) {
			audioBackgroundPlayView.hide();
			setPanelHeightOnly(false);
		}
	}

	/**
	 * 购买结果回调。
	 * 
	 */
	private class BuyResultCallback implements INetDataHandler<BuyResultDTO> {
		/** 是否有点击参与按钮，默认没有点 */
		private boolean joinClicked = false;

		/**
		 * Set by every loadBuyState call and by onJoinClick while a query runs. It stays as set
		 * until the next call replaces it.
		 */
		void setJoinClick(boolean joinClick) {
			joinClicked = joinClick;
		}

		@Override
		public void bizSuccess(BuyResultDTO buyResultDTO) {
			if (isAlive) {
				// A null reply or isBuySuccess false both count as not bought.
				buyState = buyResultDTO == null || !buyResultDTO.isBuySuccess() ? STATE_NOT_BOUGHT : STATE_BOUGHT;

				getIntent().putExtra(BUY_STATE_KEY, buyState);

				// 刷新 tab 的购买状态
				if (pagerAdapter != null) {
					// The adapter gets fresh extras, so fragments created later also see
					// BUY_STATE_KEY, and the visible ones are told the new state.
					pagerAdapter.setExtras(getIntent().getExtras());
					pagerAdapter.renderBuyState(buyState);
				}

				// Only a reply to a join click continues on: bought joins the lesson, and not
				// bought opens the pay page.
				if (joinClicked) {
					switch (buyState) {
					case STATE_BOUGHT:
						joinLesson2();
						break;
					case STATE_NOT_BOUGHT:
						toPayPage();
						break;
					}
				}

				// Marked before checkLiveRedirect, so the redirect can run if the detail is
				// already loaded.
				isBuyChecked = true;

				checkLiveRedirect();
			}
		}

		@Override
		public boolean bizFail(RPCResult<BuyResultDTO> rpcResult, NetResponse<BuyResultDTO> netResponse) {
			// 查询失败时，查询中的状态当作未知
			if (buyState == STATE_BUYING) {
				// Only a state still in STATE_BUYING drops to unknown, so a STATE_BOUGHT set by
				// onEvent in the meantime survives. A pending join click is not acted on; the next
				// click re-queries from unknown.
				buyState = STATE_UNKNOWN;
			}

			// Also set on failure, so a later detail success can still run checkLiveRedirect, with
			// buyState unknown.
			isBuyChecked = true;

			return false;
		}
	}

}
