/*
 * Drives a paged picture-book reader. A ViewPager holds page views with tappable areas that play
 * audio tracks. A play button reads a whole page and turns pages automatically, and bars give
 * access to the catalog, buying and spoken tests. The presenter created in onActivityCreated
 * handles playback and reports back through nextTrack, playPreparing, playPrepared,
 * playSingleTrackComplete, playTracksComplete and playError, while page data and purchase state
 * come from the shared ClickReadDataManager singleton. showLoadResourceSuccess has to run before
 * paging starts, because it fills the adapter, creates visitedPages and sets lastPageIndex, which
 * the page-change listener relies on. The playing flag, lastPageIndex and the play button's icon
 * and enabled state are shared by every listener and are kept in step by pausePlay and
 * refreshPlayTracksEnable.
 */
package com.valrevio.zzm.clickread.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.ClickReadTrackinfo;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.event.OrderEvent;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.phone.PhoneStateMonitor;
import com.valrevio.kdtk.receiver.HeadsetReceiver;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.permission.PermissionUtil;
import com.valrevio.zzm.R;
import com.valrevio.zzm.clickread.adapter.ClickReadPagerAdapter;
import com.valrevio.zzm.clickread.cache.PageCacheManager;
import com.valrevio.zzm.clickread.presenter.ClickReadContract;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;
import com.valrevio.zzm.clickread.presenter.ClickReadPresenter;
import com.valrevio.zzm.clickread.widget.ClickReadLoadTipsView;
import com.valrevio.zzm.clickread.widget.ClickReadPageView;
import com.valrevio.zzm.navigation.BookNavigator;
import com.valrevio.zzm.view.JazzyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Implements the presenter's View2 callbacks: the fragment keeps the UI state and passes every
 * playback action to presenter.
 */
public class ClickReadFragment extends BaseFragment implements ClickReadContract.View2 {
    private JazzyViewPager pager;
    private ClickReadPagerAdapter pagerAdapter;
    private ImageView playButton;//播放按钮
    /**
     * True only while whole-page playback runs; single-area playback sets it back to false, so the
     * next tap on the play button starts page playback instead of stopping.
     */
    private boolean playing = false;//播放状态
    /**
     * Pager position seen at the last page change; onPageSelected reads it to clean up the page
     * being left before overwriting it, and playTracksComplete advances from it.
     */
    private int lastPageIndex;
    private TextView pageIndexText;//页码
    private View bottomBar;//底部工具条 index/list/spoken_test
    private View titleBar;
    /**
     * Whether the title and bottom bars are slid in; onClickOtherArea toggles on this value.
     */
    private boolean barsVisible = true;
    private Long bookId;
    private ImageView catalogButton;
    private ImageView spokenTestButton;//口语练习按钮
    private ClickReadLoadTipsView loadTipsView;//加载提示
    /**
     * Positions already reported with the use event, so each page is counted once per load; it is
     * created in showLoadResourceSuccess and is null until then.
     */
    private List<Integer> visitedPages;
    /**
     * Set at the end of showLoadResourceSuccess; refreshHasBuy does nothing before that, when the
     * adapter has no pages to refresh yet.
     */
    private boolean resourceLoaded = false;//资源加载完成
    private LinearLayout buyBookLayout;//购买提示
    /**
     * Receives catalog taps; it may be null, so the catalog click checks it first.
     */
    private CatalogListener operationCallback;
    /**
     * Mirrors whether the buy bar is slid in; it only changes while buyBookLayout is VISIBLE.
     */
    private boolean buyBarVisible = true;
    private ClickReadContract.Presenter presenter;
    private ProgressWheel loadingWheel;//音频加载中动画
    private HeadsetReceiver headsetReceiver;//耳机插拔监听
    private PhoneStateMonitor phoneStateMonitor;//电话状态监听

    /**
     * The callback is stored through a setter rather than in the arguments Bundle, so it exists
     * only on this instance.
     */
    public static ClickReadFragment getInstance(CatalogListener callback, Bundle params) {
        ClickReadFragment fragment = new ClickReadFragment();
        fragment.setOperationCallback(callback);
        fragment.setArguments(params);
        return fragment;
    }

    public void setOperationCallback(CatalogListener callback) {
        this.operationCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_click_read;
    }

    @Override
    protected void initViews() {
        pageIndexText = (TextView) rootView.findViewById(R.id.tv_page_index);
        buyBookLayout = (LinearLayout) rootView.findViewById(R.id.layout_buy_book);
        pager = (JazzyViewPager) rootView.findViewById(R.id.click_read_pager);
        playButton = (ImageView) rootView.findViewById(R.id.iv_play_tracks);
        catalogButton = (ImageView) rootView.findViewById(R.id.iv_catalog);
        spokenTestButton = (ImageView) rootView.findViewById(R.id.iv_spoken_test);
        titleBar = rootView.findViewById(R.id.layout_title_bar);
        bottomBar = rootView.findViewById(R.id.layout_bottom_bar);
        loadTipsView = (ClickReadLoadTipsView) rootView.findViewById(R.id.view_load_tips);
        loadingWheel = (ProgressWheel) rootView.findViewById(R.id.play_loading_progress);
        pagerAdapter = new ClickReadPagerAdapter(getActivity(), pager);
        pager.setAdapter(pagerAdapter);
        //默认禁用播放按钮
        playButton.setEnabled(false);
        //默认禁用目录按钮
        catalogButton.setEnabled(false);
        renderTitle("点读书");//自定义标题
    }

    /**
     * 附加到activity
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created here, so any presenter call made before onActivityCreated would
        // meet a null field.
        presenter = new ClickReadPresenter(getActivity(), this);
        // Defaults to 0 when the intent has no bookId; the id keys the saved read position and the
        // tracking events.
        bookId = getActivity().getIntent().getLongExtra("bookId", 0L);
        //注册耳机插拔监听
        headsetReceiver = new HeadsetReceiver(AndroidBase.getBaseContext(), headsetListener);
        headsetReceiver.register();
        //注册电话状态监听
        if (PermissionUtil.isRequestPermissionRunTime()) {
            int hasPermission = PermissionUtil.checkPermissionGrant(getActivity(), Manifest.permission.READ_PHONE_STATE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                phoneStateMonitor = new PhoneStateMonitor(phoneStateListener);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
            }
        } else {
            phoneStateMonitor = new PhoneStateMonitor(phoneStateListener);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment shows the visible page's tappable areas again; the page view
        // is null when no attached child has its tag.
        if (getCurrentPageView() != null) {
            getCurrentPageView().showClickArea();
        }
    }

    /**
     * 绑定翻页、点读区域及按钮事件
     */
    @Override
    public void bindActions() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A position already in visitedPages is not tracked again.
                if (!visitedPages.contains(position)) {
                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREAD_USE, bookId, "");
                    visitedPages.add(position);
                }
                // lastPageIndex still holds the page being left at this point, so that page's
                // frame and zoom are reset before the index moves on.
                ClickReadPageView viewOfLastPage = getPageViewAt(lastPageIndex);
                if (viewOfLastPage != null) {
                    viewOfLastPage.hideFrame();
                    viewOfLastPage.resetScale();
                }
                loadingWheel.setVisibility(View.GONE);
                //翻页暂停播放
                presenter.pause();
                playing = false;
                playButton.setImageResource(R.drawable.ic_pause_play_tracks);
                //显示点击区域
                ClickReadPageView pageView = getCurrentPageView();
                if (pageView != null) {
                    pageView.showClickArea();
                    // The play button is only evaluated once the page image has loaded; otherwise
                    // it stays disabled until loadSuccess fires for this position.
                    if (pageView.isLoadImageSuccess()) {
                        refreshPlayTracksEnable();
                    } else {
                        playButton.setEnabled(false);
                        playButton.setImageResource(R.drawable.ic_pause_play_tracks_disable);
                    }
                }
                // The denominator is the full page count from the data manager, not the adapter
                // count. With 10 pages and free end index 3, it shows for example 2/10 while only
                // 4 positions can be swiped.
                pageIndexText.setText((pager.getCurrentItem() + 1) + "/"
                        + ClickReadDataManager.getInstance().getPages().size());

                renderTitle(pagerAdapter.getItem(position).getName());
                //预加载缓存前后两页
                preloadPages();
                lastPageIndex = pager.getCurrentItem();
                // Reaching the adapter's last position hides the buy bar; leaving that position
                // slides the bar back in if it was hidden.
                if (lastPageIndex == pagerAdapter.getCount() - 1) {
                    hideBuyBar();
                } else {
                    if (!buyBarVisible) {
                        showBuyBar();
                    }
                }
                presenter.resetTrack();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pagerAdapter.setOnClickAreaListener(new ClickReadPageView.ClickAreaListener() {
            @Override
            public void onClickHotArea(ClickReadTrackinfo track) {
                // A tapped area plays one track; playing is cleared and the button shows the
                // stopped icon, so this does not count as page playback.
                playing = false;
                presenter.playSingleTrack(track);
                playButton.setImageResource(R.drawable.ic_pause_play_tracks);
            }

            @Override
            public void onClickSameArea() {
                // Tapping the area that is already active goes to presenter.trigger, also outside
                // page playback.
                playing = false;
                presenter.trigger();
                playButton.setImageResource(R.drawable.ic_pause_play_tracks);
            }

            @Override
            public void onClickOtherArea() {
                // Taps outside every area toggle both bars together.
                if (barsVisible) {
                    hideBars();
                } else {
                    showBars();
                }
            }
        });
        pagerAdapter.setImageLoadListener(new ClickReadPageView.ImageLoadListener() {
            @Override
            public void loadSuccess(int position) {
                // Images load asynchronously; only the page currently shown updates the play
                // button.
                if (position == pager.getCurrentItem()) {
                    refreshPlayTracksEnable();
                }
            }

            @Override
            public void loadFail(int postion) {

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while page playback runs stops it rather than restarting it.
                if (playing) {
                    CustomToast.showToast(getStringSafe(R.string.read_has_stopped));
                    pausePlay();
                    return;
                }
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREAD_PLAY, ClickReadDataManager.getInstance().getClickReadDTO().getId(), "");
                // The start toast only appears when a network connection exists, but playback is
                // attempted either way.
                if (NetworkUtil.isNetworkConnected()) {
                    CustomToast.showToast(getStringSafe(R.string.start_read));
                }
                playing = true;
                if (getCurrentPageView() != null) {
                    // Clears the page's click-area selection before page playback begins.
                    getCurrentPageView().resetClickArea();
                }
                playCurrentPageTracks();
            }
        });

        catalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREAD_CATALOG, ClickReadDataManager.getInstance().getClickReadDTO().getId(), "");
                if (operationCallback != null) {
                    // Passes the page at the current adapter position to the callback.
                    operationCallback.onClickCatalog(pagerAdapter.getItem(pager.getCurrentItem()));
                }
            }
        });

        buyBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREAD_BUY, ClickReadDataManager.getInstance().getClickReadDTO().getId(), "");
                // Opening the order screen also stops playback; the play button is re-evaluated
                // only when the current image has loaded, the same rule onPageSelected uses.
                ClickReadDataManager.getInstance().goOrderDetail(getActivity());
                if (getCurrentPageView() != null && getCurrentPageView().isLoadImageSuccess()) {
                    pausePlay();
                    refreshPlayTracksEnable();
                }
            }
        });

        spokenTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_SPOKEN_CLICKREAD_IN, ClickReadDataManager.getInstance().getClickReadDTO().getId(), "");
                // Spoken tests need a purchase; without one, showBuyDialog offers the order screen
                // instead.
                if (ClickReadDataManager.getInstance().isBuy()) {
                    pausePlay();
                    refreshPlayTracksEnable();
                    BookNavigator.toSpokenTestActivity(getActivity(), bookId);
                    presenter.resetTrack();
                } else {
                    showBuyDialog();
                }
            }
        });
    }

    /**
     * 耳机拔出监听
     */
    private HeadsetReceiver.HeadsetListener headsetListener = new HeadsetReceiver.HeadsetListener() {
        @Override
        public void headsetConnected() {

        }

        @Override
        public void headsetDisConnected() {
            // Unplugging pauses playback; plugging back in does nothing, so playback does not
            // resume on its own.
            pausePlay();
        }
    };

    /**
     * 获取电话状态
     */
    private android.telephony.PhoneStateListener phoneStateListener = new android.telephony.PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only the ringing state pauses playback; other call states are ignored, and nothing
            // resumes after the call ends.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    pausePlay();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shared stop routine. It does not change the button's enabled state, so callers that need
     * that also call refreshPlayTracksEnable.
     */
    public void pausePlay() {
        loadingWheel.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_pause_play_tracks);
        presenter.pause();
        playing = false;
        if (getCurrentPageView() != null) {
            getCurrentPageView().hideFrame();
        }
    }

    public void refreshHasBuy() {
        // Ignored until showLoadResourceSuccess has run; after that, unlocked pages are added and
        // the buy bar is removed from the layout.
        if (resourceLoaded) {
            refreshPagesBuySuccess();
            buyBookLayout.setVisibility(View.GONE);
        }
    }

    public void showNoResourceTips() {
        // The catalog stays usable even when there are no pages, while the bottom bar is removed.
        catalogButton.setEnabled(true);
        bottomBar.setVisibility(View.GONE);
        loadTipsView.showNoResourceTips();
    }

    public void hideLoadTips() {
        loadTipsView.setVisibility(View.GONE);
    }

    public void showCheckIsBuyLoading() {
        loadTipsView.showLoading();
    }

    public void showNoFreePageTips() {
        //禁用翻页显示提示信息
        loadTipsView.setVisibility(View.VISIBLE);//显示提示层，拦截滑动
        loadTipsView.setClickable(true);//拦截点击事件
        // The bottom margin equals the distance hideBars moves the bottom bar, so the bar stays
        // outside the clickable tips layer that blocks swipes and taps on the pages.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadTipsView.getLayoutParams();
        params.setMargins(0, 0, 0, UiUtils.d2p(45));
        loadTipsView.setLayoutParams(params);
        loadTipsView.showNoFreePageTips();
    }

    /**
     * 刷新播放按钮可用状态
     */
    public void refreshPlayTracksEnable() {
        // Disables play when the current page has null or empty tracks, or when it is the buy page
        // of an unbought book. Example: with free end index 3 and no purchase, the buy page sits
        // at position 3, and the button is disabled there even if that page has tracks.
        if (pagerAdapter.getItem(pager.getCurrentItem()).getTracks() == null ||
                pagerAdapter.getItem(pager.getCurrentItem()).getTracks().size() == 0 ||
                (pagerAdapter.getItem(pager.getCurrentItem()).getId().equals(ClickReadDataManager.BUY_PAGE_ID) && !ClickReadDataManager.getInstance().isBuy())) {
            playButton.setEnabled(false);
            playButton.setImageResource(R.drawable.ic_pause_play_tracks_disable);
        } else {
            playButton.setEnabled(true);
            playButton.setImageResource(R.drawable.ic_pause_play_tracks);
        }
    }

    private ClickReadPageView getCurrentPageView() {
        return getPageViewAt(pager.getCurrentItem());
    }

    /**
     * 获取viewpager指定位置item的view
     */
    private ClickReadPageView getPageViewAt(int index) {
        // Page views are found by the tag "pager_view" plus the position; the result is null when
        // no attached child has that tag, so every caller checks for null.
        View view = pager.findViewWithTag("pager_view" + index);
        if (view != null && view instanceof ClickReadPageView) {
            ClickReadPageView pageView = (ClickReadPageView) view;
            return pageView;
        } else {
            return null;
        }
    }

    public void refreshPagesBuySuccess() {
        // The view at the free end index is the one that showed the buy page, so it is redrawn
        // first; when the index is 0, page 1 is redrawn as well.
        View view = pager.findViewWithTag("pager_view" + ClickReadDataManager.getInstance().getFreeEndPageIndex());
        if (view != null && view instanceof ClickReadPageView) {
            ClickReadPageView pageView = (ClickReadPageView) view;
            pageView.refreshPage();
        }
        if (ClickReadDataManager.getInstance().getFreeEndPageIndex() == 0) {
            view = pager.findViewWithTag("pager_view" + 1);
            if (view != null && view instanceof ClickReadPageView) {
                ClickReadPageView pageView = (ClickReadPageView) view;
                pageView.refreshPage();
            }
        }
        // Only applies in free mode, where the adapter held fewer pages than the book. Example: 10
        // pages with free end index 3 means the adapter held pages 0 to 2 plus the buy page at 3,
        // a count of 4; the loop appends pages 4 to 9, giving 10.
        if (ClickReadDataManager.getInstance().getFreeEndPageIndex() > 0 && pagerAdapter.getCount() < ClickReadDataManager.getInstance().getPages().size()) {//购买前为购买模式，需要添加剩余未购买页面
            List<ClickReadPage> buyPages = new ArrayList<ClickReadPage>();
            for (int i = ClickReadDataManager.getInstance().getFreeEndPageIndex() + 1; i < ClickReadDataManager.getInstance().getPages().size(); i++) {
                // 刷新缺少页
                buyPages.add(ClickReadDataManager.getInstance().getPages().get(i));
            }
            pagerAdapter.addPages(buyPages);
        }
        // Notifies the pager of both the appended pages and the redrawn ones.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 隐藏上下导航栏
     */
    private void hideBars() {
        barsVisible = false;
        //悬浮动画
        AnimatorSet set = new AnimatorSet();
        // The title bar moves up by d2p(48) and the bottom bar down by d2p(45) over 300 ms;
        // showBars runs the reverse, starting from the same offsets.
        set.playTogether(ObjectAnimator.ofFloat(titleBar, "translationY", new float[]{0, -UiUtils.d2p(48)}),
                ObjectAnimator.ofFloat(bottomBar, "translationY", new float[]{0, UiUtils.d2p(45)}));
        set.setDuration(300).start();
    }

    /**
     * 显示上下导航栏
     */
    private void showBars() {
        barsVisible = true;
        //层移动动画
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(titleBar, "translationY", new float[]{-UiUtils.d2p(48), 0}),
                ObjectAnimator.ofFloat(bottomBar, "translationY", new float[]{UiUtils.d2p(45), 0}));
        set.setDuration(300).start();
    }

    /**
     * 隐藏购买栏
     */
    private void hideBuyBar() {
        // Does nothing while the buy layout is not VISIBLE, so buyBarVisible stays unchanged for
        // books with no buy page.
        if (buyBookLayout.getVisibility() == View.VISIBLE) {
            //层移动动画
            AnimatorSet set = new AnimatorSet();
            // Slides the bar down by d2p(111); showBuyBar moves it back from that same offset.
            set.playTogether(ObjectAnimator.ofFloat(buyBookLayout, "translationY", new float[]{0, UiUtils.d2p(111)}));
            set.setDuration(300).start();
            buyBarVisible = false;
        }
    }

    /**
     * 显示购买栏
     */
    private void showBuyBar() {
        if (buyBookLayout.getVisibility() == View.VISIBLE) {
            //层移动动画
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(buyBookLayout, "translationY", new float[]{UiUtils.d2p(111), 0}));
            set.setDuration(300).start();
            buyBarVisible = true;
        }
    }

    /**
     * 口语测试购买
     */
    private void showBuyDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
        // The listener stops playback and refreshes the play button before opening the order
        // screen, as the buy bar does.
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                pausePlay();
                refreshPlayTracksEnable();
                ClickReadDataManager.getInstance().goOrderDetail(getActivity());
            }
        });
        confirmDialog.setLeftAndRightText(getStringSafe(R.string.cancel), getStringSafe(R.string.purchase));
        confirmDialog.render(getStringSafe(R.string.tip_view_spoken_after_pay));
        confirmDialog.show();
    }

    public void showLoadResourceSuccess() {
        catalogButton.setEnabled(true);
        // A new list is made on each load, so every load counts its pages afresh.
        visitedPages = new ArrayList<Integer>();
        //向viewpager添加页
        if (ClickReadDataManager.getInstance().getPages().size() > 0) {
            if (!ClickReadDataManager.getInstance().getResourceDownloadFile(File.separator + ClickReadDataManager.getInstance().getPages().get(0).getImgResId()).exists()) {
                if (ClickReadDataManager.getInstance().getDownloadState() == 17) {
                    ClickReadDataManager.getInstance().setResourceDownloadState(19);
                }
            }
            /**
             * 有free_end_page_index，并且未购买，不加载全部page
             */
            if (ClickReadDataManager.getInstance().getFreeEndPageIndex() > 0 && !ClickReadDataManager.getInstance().isBuy()) {
                List<ClickReadPage> mFreePages = new ArrayList<ClickReadPage>();
                // Takes positions 0 up to freeEnd-1; with free end index 3, that is pages 0, 1 and
                // 2.
                for (int i = 0; i < ClickReadDataManager.getInstance().getFreeEndPageIndex(); i++) {
                    mFreePages.add(ClickReadDataManager.getInstance().getPages().get(i));
                }
                pagerAdapter.setData(mFreePages);
                if (ClickReadDataManager.getInstance().getFreeEndPageIndex() > 0 && ClickReadDataManager.getInstance().getFreeEndPageIndex() < ClickReadDataManager.getInstance().getPages().size()) {//购买页
                    ClickReadPage clickReadBuyPage = ClickReadDataManager.getInstance().getPages().get(ClickReadDataManager.getInstance().getFreeEndPageIndex());
                    // setId changes the page object inside the data manager's list, so getPages()
                    // returns that page with BUY_PAGE_ID from then on.
                    clickReadBuyPage.setId(ClickReadDataManager.BUY_PAGE_ID);
                    pagerAdapter.addPage(clickReadBuyPage);
                    buyBookLayout.setVisibility(View.VISIBLE);
                    // Opening directly on the buy page starts with the buy bar slid away, matching
                    // what onPageSelected does.
                    if (getLastReadPosition() == pagerAdapter.getCount() - 1) {//打开最后一页
                        hideBuyBar();
                    }
                }
            } else {
                pagerAdapter.setData(ClickReadDataManager.getInstance().getPages());
            }
            //设置当前页
            pager.setCurrentItem(getLastReadPosition(), false);

            pageIndexText.setText((pager.getCurrentItem() + 1) + "/"
                    + ClickReadDataManager.getInstance().getPages().size());
            pageIndexText.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            renderTitle(pagerAdapter.getItem(pager.getCurrentItem()).getName());

            //第一页时显示点击区域并检查播放按钮是否可用
            if (pager.getCurrentItem() == 0) {
                //显示点击区域
                ClickReadPageView pageView = getCurrentPageView();
                if (pageView != null) {
                    pageView.showClickArea();
                }
                // Position 0 is disabled when it has no tracks or is an unbought buy page, the
                // same test refreshPlayTracksEnable applies.
                if (pagerAdapter.getItem(0).getTracks() == null || pagerAdapter.getItem(0).getTracks().size() == 0 ||
                        (pagerAdapter.getItem(0).getId().equals(ClickReadDataManager.BUY_PAGE_ID) && !ClickReadDataManager.getInstance().isBuy())) {
                    playButton.setEnabled(false);
                    playButton.setImageResource(R.drawable.ic_pause_play_tracks_disable);
                }
            }
            //绑定服务
            presenter.bindService();
        } else {
            showNoResourceTips();
        }
        //如果支持口语测试就显示按钮
        if (ClickReadDataManager.getInstance().getClickReadDTO().getSpoken() != null) {
            if (ClickReadDataManager.getInstance().getClickReadDTO().getSpoken()) {
                spokenTestButton.setVisibility(View.VISIBLE);
            }
        }

        resourceLoaded = true;
        /**
         * 初始化第一页（第一页加载，其他页预加载）
         */
        EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREAD_USE, bookId, "");
        visitedPages.add(pager.getCurrentItem());
        // Setting lastPageIndex to the current item makes the distance zero, so preloadPages
        // caches this page and both of its neighbours.
        lastPageIndex = pager.getCurrentItem();
        //预加载前后两页
        preloadPages();
        //根据传递的参数跳转页面
        goPageByPageId(getActivity().getIntent().getLongExtra("pageId", 0L));
    }

    /**
     * 根据pageid翻页
     */
    public void goPageByPageId(final Long pageId) {
        Observable.just(pageId).filter(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long aLong) {
                // Filtering out 0 ends the stream without emitting, so no page change happens.
                return aLong != 0l;
            }
        }).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long aLong) {
                // Linear search over the full page list; with no match, the loop runs to the end
                // and returns the page count. The index refers to getPages(), not the adapter,
                // which holds fewer pages in free mode.
                int index = 0;
                for (ClickReadPage page : ClickReadDataManager.getInstance().getPages()) {
                    if (aLong.equals(page.getId())) {
                        break;
                    }
                    index++;
                }
                return index;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer integer) {
                pager.setCurrentItem(integer);
            }
        });
    }

    /**
     * 根据页对象翻页
     */
    public void goPage(ClickReadPage page) {
        if (page != null) {
            // indexOf searches the full list; a page not in the book gives -1, and nothing
            // happens.
            int index = ClickReadDataManager.getInstance().getPages().indexOf(page);
            if (index > -1) {
                // In free mode, a target beyond the adapter is clamped to its last position.
                // Example: with free end index 3 and a target at index 7, the pager opens position
                // 3, the buy page.
                if (index > pagerAdapter.getCount() - 1) {
                    index = pagerAdapter.getCount() - 1;
                }
                pager.setCurrentItem(index, false);
            }
        }
    }

    /**
     * 预加载当前页的前后页
     */
    private void preloadPages() {
        Observable
                .just(null)
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object object) {
                        boolean hasCached = false;
                        int netWorkType = NetworkType.determineNetworkType(getActivity());
                        if (netWorkType == 2) {
                            return hasCached;
                        }
                        // A distance of 1 is a single step, so only the current page is cached.
                        // Any other distance, such as 0 on first load or a jump from the catalog,
                        // also caches the neighbours that lie within the adapter bounds.
                        if (Math.abs(lastPageIndex - pager.getCurrentItem()) == 1) {
                            hasCached = PageCacheManager.getInstance().cachePage(pagerAdapter.getItem(pager.getCurrentItem()), ClickReadDataManager.getInstance().getResourceCachePath(), ClickReadDataManager.getInstance().getResourceDownloadPath());
                        } else {
                            hasCached = PageCacheManager.getInstance().cachePage(pagerAdapter.getItem(pager.getCurrentItem()), ClickReadDataManager.getInstance().getResourceCachePath(), ClickReadDataManager.getInstance().getResourceDownloadPath());
                            if (pager.getCurrentItem() - 1 >= 0) {
                                hasCached = PageCacheManager.getInstance().cachePage(pagerAdapter.getItem(pager.getCurrentItem() - 1), ClickReadDataManager.getInstance().getResourceCachePath(), ClickReadDataManager.getInstance().getResourceDownloadPath());
                            }
                            if (pager.getCurrentItem() + 1 < pagerAdapter.getCount()) {
                                hasCached = PageCacheManager.getInstance().cachePage(pagerAdapter.getItem(pager.getCurrentItem() + 1), ClickReadDataManager.getInstance().getResourceCachePath(), ClickReadDataManager.getInstance().getResourceDownloadPath());
                            }
                        }
                        // Only the last cachePage result is returned, and the subscriber ignores
                        // it.
                        return hasCached;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean hasCached) {
                    }
                });

    }

    public void release() {
        // Pairs with the register call in onCreate.
        EventBusUtil.unregister(this);//取消事件订阅
        // The read position is saved before the presenter is released.
        saveReadPosition();
        presenter.release();
        // The fields are set to null after unregistering, so a second release call skips them.
        if (headsetReceiver != null) {
            headsetReceiver.unregister();
            headsetReceiver = null;
        }
        if (phoneStateMonitor != null) {
            phoneStateMonitor.unlisten();
            phoneStateMonitor = null;
        }
    }

    public void saveReadPosition() {
        // Saved per book and per user; getLastReadPosition reads the same key.
        ClickReadDataManager.getInstance().getRepository().saveClickReadBookReadPosition(pager.getCurrentItem(), bookId, UserManager.getInstance().getUserId());
    }

    public int getLastReadPosition() {
        return ClickReadDataManager.getInstance().getRepository().getClickReadBookReadPosition(bookId, UserManager.getInstance().getUserId());
    }


    /**
     * 当购买成功时更新页面
     */
    public void onEvent(OrderEvent event) {
        // Only a click-read purchase order in state 1 unlocks pages; the flag is set in memory and
        // persisted before refreshHasBuy redraws.
        if (event.getBizType() == UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD.intValue() && event.getState() == 1) {
            ClickReadDataManager.getInstance().setIsBuy(true);
            ClickReadDataManager.getInstance().saveIsBuy(true);
            refreshHasBuy();
        }
    }

    @Override
    public void nextTrack(ClickReadTrackinfo track) {
        // The presenter calls this when page playback moves to another track; the current page
        // view highlights it when attached.
        ClickReadPageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.switchTrack(track);
        }
    }

    @Override
    public void playSingleTrackComplete(ClickReadTrackinfo trackinfo) {
        ClickReadPageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.hideFrame();
        }
    }


    /**
     * 翻页
     */
    @Override
    public void playTracksComplete() {
        // 排除购买页
        if (lastPageIndex < pagerAdapter.getCount() - (ClickReadDataManager.getInstance().isBuy() ? 1 : 2)) {
            // The bound leaves out the buy page. With 6 adapter pages and no purchase, auto-play
            // continues while lastPageIndex is below 4, so finishing page 4 stops rather than
            // moving to buy page 5; once bought, the bound is 5. The delayed run fires after
            // setCurrentItem below has changed the page, and that page change already paused
            // playback, so after 1000 ms the new page's tracks play.
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playCurrentPageTracks();
                }
            }, 1000);
        } else {
            pausePlay();
            presenter.resetTrack();
        }
        // Runs in both branches, so the pager moves to the next position even when playback stops.
        pager.setCurrentItem(lastPageIndex + 1, true);
    }

    @Override
    public void playError(ClickReadTrackinfo trackinfo) {
        // A failed track ends page playback entirely.
        pausePlay();
        presenter.resetTrack();
    }

    @Override
    public void playPrepared(ClickReadTrackinfo trackinfo) {
        loadingWheel.setVisibility(View.GONE);
        // A track prepared for a page that is no longer shown, such as after a page turn during
        // loading, is paused instead of played.
        List<ClickReadTrackinfo> curPageTracks = pagerAdapter.getItem(pager.getCurrentItem()).getTracks();
        if (curPageTracks == null || (curPageTracks != null && curPageTracks.indexOf(trackinfo) == -1)) {
            presenter.pause();
        }
    }

    @Override
    public void playPreparing(ClickReadTrackinfo trackinfo) {
        // The wheel is hidden again by playPrepared, pausePlay or a page change.
        loadingWheel.setVisibility(View.VISIBLE);
    }

    /***********************************生命周期*********************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件订阅
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release runs after super.onDestroy, unregistering the listeners and saving the read
        // position.
        release();
    }

    /**
     * 播放当前页面的录音
     */
    private void playCurrentPageTracks() {
        // A page with null or empty tracks does nothing here, leaving playing as the caller set
        // it.
        if (pagerAdapter.getItem(pager.getCurrentItem()).getTracks() != null && pagerAdapter.getItem(pager.getCurrentItem()).getTracks().size() > 0) {
            playButton.setImageResource(R.drawable.ic_play_tracks);
            playing = true;
            presenter.playTracks(pagerAdapter.getItem(pager.getCurrentItem()).getTracks());
        }
    }

    /**
     * Implemented by the fragment's owner to react to catalog taps with the current page.
     */
    public interface CatalogListener {
        void onClickCatalog(ClickReadPage page);
    }
}
