/*
 * Shows a click-read textbook as a swipeable pager of page images with a matching thumbnail strip,
 * and plays each page's audio tracks through a presenter that reports back through the
 * ClickReadView callbacks. loadPages fills both adapters from the ClickReadManager singleton: an
 * unpurchased book with free pages gets only those pages plus one buy page, and refreshPageAdapter
 * appends the rest after purchase. The pager's page-selected listener ties things together: it
 * stops playback on the old page, updates the index, caches neighbouring pages and hides or
 * restores the controls around the buy page. A one-second timer counts idle seconds and hides the
 * bottom bar after five of them, and every touch or scroll resets the count. loadPages needs both
 * initViews (adapters, views) and onActivityCreated (presenter, book id) to have run first.
 */
package com.valrevio.clickread.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.ClickReadTrackinfo;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.clickread.R;
import com.valrevio.clickread.adapter.ClickReadPagerAdapter;
import com.valrevio.clickread.adapter.ThumbnailAdapter;
import com.valrevio.clickread.cache.PageCacheManager;
import com.valrevio.clickread.core.ClickReadContract;
import com.valrevio.clickread.core.ClickReadManager;
import com.valrevio.clickread.core.ClickReadPresenter;
import com.valrevio.clickread.widget.ClickReadLoadTipsView;
import com.valrevio.clickread.widget.ClickReadPageView;
import com.valrevio.clickread.widget.JazzyViewPager;
import com.valrevio.common.ResultCallback;
import com.valrevio.common.base.BaseFragment;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.media.AudioPlayer;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.mediator.AppPreferences;
import com.valrevio.mediator.SessionManager;
import com.valrevio.mediator.bookshelf.BookshelfHelper;
import com.valrevio.mediator.event.OrderEvent;
import com.valrevio.spoken.SpokenTestActivity;
import com.valrevio.view.FixedSpeedScroller;
import com.valrevio.view.SnappingRecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the view side of the click-read contract, so the presenter's playback events arrive
 * in the onTrack and onPage callbacks below.
 */
@SuppressWarnings("deprecation")
public class ClickReadFragment extends BaseFragment implements ClickReadContract.ClickReadView {

  /**
   * Used only for the log line in cachePages.
   */
  private static final String TAG = "ClickRead";
  /** 课本ID */
  private Long bookId;
  /** 课本ViewPager */
  private JazzyViewPager clickReadPager;
  /** 顶部页码 */
  private TextView pageIndexText;

  private LinearLayout spokenTestLayout;

  private LinearLayout clickAreaLayout;

  private ImageView clickAreaIcon;

  private TextView clickAreaText;
  /** 购买整本按钮 */
  private LinearLayout buyBookLayout;
  /** 课本Adapter */
  private ClickReadPagerAdapter pagerAdapter;
  /** 底部工具栏 */
  private View bottomBar;
  /** 播放音频icon */
  private ImageView playTracksIcon;
  /** 播放音频loading */
  private ProgressWheel playLoadingProgress;
  /** 目录按钮 */
  private LinearLayout catalogLayout;
  /** 播放器 */
  private AudioPlayer audioPlayer;
  /** 读物管理器 */
  private ClickReadContract.Presenter playbackController;
  /** 页码列表 */
  private SnappingRecyclerView thumbnailRecycler;
  /** 页码Adapter */
  private ThumbnailAdapter thumbnailAdapter;
  /** 加入书架按钮 */
  private LinearLayout addToShelfLayout;
  /** 底部显示标志 */
  private boolean isBottomBarShown = true;
  /** 标题bar */
  private View titleBar;
  /** 是否已经加载页面 */
  private boolean isPageLoaded = false;
  /** 页面是否被选中 */
  private boolean isThumbnailSelected = false;
  /** 点读区域是否启用 */
  private boolean isClickAreaEnabled = false;

  /**
   * True while the add-to-shelf panel is slid 68dp to the left; it guards both slide animations so
   * neither replays from an offset it is already at.
   */
  private boolean isShelfPanelHidden = false;

  /**
   * Set when the book is in the user's bookshelf, was just added, an order event arrives, or the
   * screen is in resource mode; it only drives the shelf panel. Page gating reads
   * ClickReadManager's own purchased flag instead.
   */
  private boolean isPurchased = false;

  private ClickReadLoadTipsView loadTipsView;

  /**
   * From the launching intent; when true, hideBuyControls hides the catalog, buy and shelf
   * controls and treats the book as owned.
   */
  private boolean isResource;
  /** 计时器 */
  private Timer pageTimer;
  /** 计时器Task, 自动隐藏底部栏 */
  private TimerTask pageTimerTask;

  /**
   * Idle seconds since the last touch or scroll. The timer thread increments it while UI callbacks
   * reset it, hence the atomic type; reaching 5 hides the bars.
   */
  private final AtomicInteger autoTurnCounter = new AtomicInteger();
  /** 目录回调 */
  private CatalogListener catalogListener;

  /**
   * True only during whole-page playback started from the play button; single-track taps leave it
   * false. The play button uses it to choose between stop and start.
   */
  private boolean isPlaying = false;

  /**
   * Plain Scroller put back into the pager when the guide animation, which swaps in a fixed-speed
   * scroller, finishes.
   */
  private Scroller pagerScroller;

  /**
   * Pager index seen before the current selection change. onPageSelected reads it to reach the
   * previous page view before overwriting it, and onPageTracksComplete advances from it.
   */
  private int lastPageIndex;

  /**
   * Page indexes that already fired a usage event, so each page is tracked once per loadPages
   * call, which recreates the list.
   */
  private List<Integer> visitedPages;

  /**
   * Collect and cancel-collect both end playback; a finished page needs no action here because
   * page advancing is driven by onPageTracksComplete.
   */
  private AudioPlayer.PlayerListener playerListener = new AudioPlayer.PlayerListener() {
    @Override
    public void onPageFinished() {

    }

    @Override
    public void onCollected() {
      stopPlayback();
    }

    @Override
    public void onCancelCollect() {
      stopPlayback();
    }
  };

  /**
   * Listener and arguments are both set on the new instance before it is handed to a transaction.
   */
  public static ClickReadFragment newInstance(CatalogListener listener, Bundle bundle) {
    ClickReadFragment fragment = new ClickReadFragment();
    fragment.setCallback(listener);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * 目录回调
   */
  public interface CatalogListener {
    void onCatalogClick();
  }

  public void setCallback(CatalogListener listener) {
    this.catalogListener = listener;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The presenter receives this fragment as its view, which is how the onTrack and onPage
    // callbacks reach this class.
    playbackController = new ClickReadPresenter(getContext().getApplicationContext(), this);
    // A missing extra gives book id 0.
    bookId = getActivity().getIntent().getLongExtra("bookId", 0);
    isResource = getActivity().getIntent().getBooleanExtra("isResource", false);
    // The player is started here and released in release(), which onDestroy calls.
    audioPlayer = new AudioPlayer(AndroidBase.getBaseContext(), playerListener);
    audioPlayer.start();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Flashes the click areas briefly only when they are not already permanently shown.
    if (getCurrentPageView() != null && !isClickAreaEnabled) {
      getCurrentPageView().flashClickAreas();
    }
  }

  /**
   * Reacts only to a click-read purchase order whose status is 1. The manager flags are set first
   * because updatePageIndex, reached through showUnlockedPages, chooses its label from the
   * manager's purchased flag.
   */
  public void onEvent(OrderEvent event) {
    if (event.getOrderType() == UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD.intValue() && event.getStatus() == 1) {
      ClickReadManager.getInstance().setPurchased(true);
      ClickReadManager.getInstance().setUnlocked(true);
      showUnlockedPages();
      isPurchased = true;
      addToShelfLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the play icon to idle, hides the buffering spinner and stops the presenter; highlight
   * is cleared only if the current page view is attached.
   */
  public void stopPlayback() {
    playLoadingProgress.setVisibility(View.GONE);
    playTracksIcon.setImageResource(R.drawable.ic_pause_play_tracks);
    playbackController.stop();
    isPlaying = false;
    if (getCurrentPageView() != null) {
      getCurrentPageView().clearHighlight();
    }
  }

  /**
   * Does nothing before loadPages has run, because the adapters are not filled yet; otherwise it
   * appends the locked pages and restores the controls that onPageSelected hides on the buy page.
   */
  public void showUnlockedPages() {
    if (isPageLoaded) {
      refreshPageAdapter();
      buyBookLayout.setVisibility(View.GONE);
      pageIndexText.setVisibility(View.VISIBLE);
      playTracksIcon.setVisibility(View.VISIBLE);
      titleBar.setVisibility(View.VISIBLE);
      updatePageIndex();
    }
  }

  /**
   * Used when the manager has no pages; every reading control is hidden and the load tips view
   * takes over.
   */
  public void showEmptyState() {
    catalogLayout.setEnabled(true);
    bottomBar.setVisibility(View.GONE);
    pageIndexText.setVisibility(View.GONE);
    clickAreaLayout.setVisibility(View.GONE);
    buyBookLayout.setVisibility(View.GONE);
    playTracksIcon.setVisibility(View.GONE);
    catalogLayout.setVisibility(View.GONE);
    loadTipsView.a();
  }

  public void hideBuyControls() {
    if (isResource) {
      catalogLayout.setVisibility(View.GONE);
      buyBookLayout.setVisibility(View.GONE);
      addToShelfLayout.setVisibility(View.GONE);
      isPurchased = true;
    }
  }

  public void hideLoadTips() {
    loadTipsView.setVisibility(View.GONE);
  }

  public void stopLoadTips() {
    loadTipsView.c();
  }

  public void showLoadTips() {
    loadTipsView.setVisibility(View.VISIBLE);
    loadTipsView.setClickable(true);
    loadTipsView.b();
  }

  /**
   * Disables play and the click-area toggle when the current page has no tracks, or is the buy
   * page while the book is unpurchased; otherwise it enables both through setClickAreaEnabled.
   */
  public void updatePlayButton() {
    if (pagerAdapter
        .getPage(clickReadPager.getCurrentItem()).getTracks() == null
        || pagerAdapter.getPage(clickReadPager.getCurrentItem())
        .getTracks().size() == 0
        || (pagerAdapter.getPage(clickReadPager.getCurrentItem())
        .getId().equals(ClickReadManager.BUY_PAGE_ID)
        && !ClickReadManager.getInstance().isPurchased())) {
      playTracksIcon.setEnabled(false);
      playTracksIcon.setImageResource(R.drawable.ic_pause_play_tracks_disable);
      clickAreaLayout.setEnabled(false);
      setClickAreaEnabled(false);
    } else {
      playTracksIcon.setEnabled(true);
      playTracksIcon.setImageResource(R.drawable.ic_pause_play_tracks);
      setClickAreaEnabled(true);
    }
  }

  private ClickReadPageView getCurrentPageView() {
    return getPageView(clickReadPager.getCurrentItem());
  }

  /**
   * Page views are found by the tag "pager_view" plus position; the result is null when no
   * attached child carries that tag, so every caller checks for null.
   */
  private ClickReadPageView getPageView(int position) {
    View v = clickReadPager.findViewWithTag("pager_view" + position);
    if (v != null && v instanceof ClickReadPageView) {
      return (ClickReadPageView) v;
    }
    return null;
  }

  /**
   * With n free pages the buy page sits at index n, so that view is refreshed to draw as a normal
   * page; with n of 0, index 1 is refreshed instead.
   */
  public void refreshPageAdapter() {
    View v = clickReadPager.findViewWithTag("pager_view" + ClickReadManager.getInstance().getFreePageCount());
    if (v != null && v instanceof ClickReadPageView) {
      ((ClickReadPageView) v).refresh();
    }

    if (ClickReadManager.getInstance().getFreePageCount() == 0) {
      v = clickReadPager.findViewWithTag("pager_view" + 1);
      if (v != null && v instanceof ClickReadPageView) {
        ((ClickReadPageView) v).refresh();
      }
    }
    //补全试读之后的页面
    if (ClickReadManager.getInstance().getFreePageCount() > 0
        && pagerAdapter.getCount() < ClickReadManager.getInstance().getPages().size()) {
      List<ClickReadPage> buyPages = new ArrayList<>();
      for (int i = ClickReadManager.getInstance().getFreePageCount() + 1; i < ClickReadManager.getInstance().getPages().size(); i++) {
        buyPages.add(ClickReadManager.getInstance().getPages().get(i));
      }
      pagerAdapter.addPages(buyPages);
      thumbnailAdapter.addPage(ClickReadManager.getInstance().getPages()
          .get(ClickReadManager.getInstance().getFreePageCount()));
      thumbnailAdapter.addPages(buyPages);
      thumbnailRecycler.scrollToPosition(clickReadPager.getCurrentItem());
    }
    pagerAdapter.notifyDataSetChanged();
  }

  /**
   * The flag is set before the animation starts so a quick second tap already toggles the other
   * way; bar and play icon slide 62dp down over 300ms.
   */
  private void hideBars() {
    isBottomBarShown = false;
    AnimatorSet hideBottomSet = new AnimatorSet();
    hideBottomSet.playTogether(
        ObjectAnimator.ofFloat(bottomBar, "translationY", 0,
            DensityUtil.dp2px(62)), ObjectAnimator.ofFloat(playTracksIcon,
            "translationY", 0, DensityUtil.dp2px(62))
    );
    hideBottomSet.setDuration(300).start();
  }

  private void showBars() {
    isBottomBarShown = true;
    AnimatorSet showBottomSet = new AnimatorSet();
    showBottomSet.playTogether(
        ObjectAnimator.ofFloat(bottomBar, "translationY",
            DensityUtil.dp2px(62), 0), ObjectAnimator.ofFloat(playTracksIcon,
            "translationY", DensityUtil.dp2px(62), 0)
    );
    showBottomSet.setDuration(300).start();
  }

  /**
   * Slides the shelf panel 68dp left; the flag is set even when it was already hidden.
   */
  private void hideBookshelfPanel() {
    if (!isShelfPanelHidden) {
      AnimatorSet hideShelfSet = new AnimatorSet();
      hideShelfSet.playTogether(
          ObjectAnimator.ofFloat(addToShelfLayout, "translationX", 0,
              -DensityUtil.dp2px(68))
      );
      hideShelfSet.setDuration(300).start();
    }
    isShelfPanelHidden = true;
  }

  /**
   * A success arriving after the fragment is gone is ignored through isAlive; the failure toast is
   * shown either way.
   */
  private void addToBookshelf() {
    BookshelfHelper.addToBookshelf(bookId, null, new ResultCallback<Boolean>() {
      @Override
      public void onComplete() {

      }

      @Override
      public void onSuccess(Boolean aBoolean) {
        if (isAlive) {
          isPurchased = true;
          CustomToast.showToast(DisplayUtil.getString(R.string.has_added_bookshelf));
          addToShelfLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void onFailure(String message) {
        CustomToast.showToast(DisplayUtil.getString(R.string.operate_fail_try_again_later));
      }
    });
  }

  /**
   * Slides the panel back from -68dp only when it is currently hidden.
   */
  public void showBookshelfPanel() {
    if (isShelfPanelHidden) {
      AnimatorSet showShelfSet = new AnimatorSet();
      showShelfSet.playTogether(
          ObjectAnimator.ofFloat(addToShelfLayout, "translationX", -DensityUtil.dp2px(68), 0)
      );
      showShelfSet.setDuration(300).start();
    }
    isShelfPanelHidden = false;
  }

  /**
   * 购买前确认
   */
  private void confirmPurchase() {
    // Requires login; on confirm, playback stops and the play button is reevaluated before the
    // purchase flow starts.
    if (checkLogin()) {
      final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
      confirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          confirmDialog.dismiss();
          stopPlayback();
          updatePlayButton();
          // 购买
          ClickReadManager.getInstance().purchase(getActivity());
        }
      });
      confirmDialog.setButtonText(DisplayUtil.getString(R.string.cancel), getString(R.string.purchase));
      confirmDialog.setContent(DisplayUtil.getString(R.string.tip_view_spoken_after_pay));
      confirmDialog.show();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_click_read;
  }

  /**
   * Returns the adapter's page at the pager's index, so during preview this may be the buy page.
   */
  public ClickReadPage getCurrentPage() {
    return pagerAdapter.getPage(clickReadPager.getCurrentItem());
  }

  /**
   * 加载课本资源
   */
  public void loadPages() {
    // The catalog button was disabled in initViews until pages exist.
    catalogLayout.setEnabled(true);
    visitedPages = new ArrayList<>();
    checkPurchaseState();
    if (ClickReadManager.getInstance().getPages().size() > 0) {
      //如果资源文件不存在
      File imgFile = ClickReadManager.getInstance().getResourceFile(File.separator + ClickReadManager.getInstance().getPages().get(0).getImgResId());
      if (!imgFile.exists()) {
        if (ClickReadManager.getInstance().getDownloadState() == 17) {
          ClickReadManager.getInstance().setDownloadState(19);
        }
      }
      // Preview mode. Example: 10 pages, 3 free: the pager gets pages 0..2 plus page 3 with its id
      // changed to BUY_PAGE_ID (count 4), and thumbnails get just 0..2. When the free count covers
      // every page, no buy page is added.
      if (ClickReadManager.getInstance().getFreePageCount() > 0 && !ClickReadManager.getInstance().isPurchased()) {
        List<ClickReadPage> mFreePages = new ArrayList<>();
        for (int i = 0; i < ClickReadManager.getInstance().getFreePageCount(); i++) {
          mFreePages.add(ClickReadManager.getInstance().getPages().get(i));
        }
        pagerAdapter.setPages(mFreePages);
        thumbnailAdapter = new ThumbnailAdapter(context, mFreePages);
        if (ClickReadManager.getInstance().getFreePageCount() > 0
            && ClickReadManager.getInstance().getFreePageCount() < ClickReadManager.getInstance().getPages().size()) {
          ClickReadPage clickReadBuyPage =
              ClickReadManager.getInstance().getPages().get(ClickReadManager.getInstance().getFreePageCount());
          clickReadBuyPage.setId(ClickReadManager.BUY_PAGE_ID);
          pagerAdapter.addPage(clickReadBuyPage);
          buyBookLayout.setVisibility(View.VISIBLE);
        }
      } else {
        pagerAdapter.setPages(ClickReadManager.getInstance().getPages());
        thumbnailAdapter = new ThumbnailAdapter(context, ClickReadManager.getInstance().getPages());
      }

      // ViewPager clamps an index past its last item, so a saved page beyond the preview lands on
      // the buy page.
      clickReadPager.setCurrentItem(getSavedPageIndex(), false);
      updatePageIndex();

      bottomBar.setVisibility(View.VISIBLE);

      // Selecting index 0 leaves the pager's index unchanged, so onPageSelected does not run; its
      // flash and play-button work is repeated here for the first page.
      if (clickReadPager.getCurrentItem() == 0) {
        ClickReadPageView pv = getCurrentPageView();
        if (pv != null) {
          pv.flashClickAreas();
        }
        if (pagerAdapter.getPage(0).getTracks() == null
            || pagerAdapter.getPage(0).getTracks().size() == 0
            || (pagerAdapter.getPage(0).getId()
            .equals(ClickReadManager.BUY_PAGE_ID)
            && !ClickReadManager.getInstance().isPurchased())) {
          playTracksIcon.setEnabled(false);
          playTracksIcon.setImageResource(R.drawable.ic_pause_play_tracks_disable);
        }
      }
      //加载资源后再初始化资源
      playbackController.prepare();
    } else {
      showEmptyState();
    }
    // A null spoken flag counts as false.
    if (ClickReadManager.getInstance().getBook().getSpoken() != null
        && ClickReadManager.getInstance().getBook().getSpoken()) {
      spokenTestLayout.setVisibility(View.VISIBLE);
    }
    isPageLoaded = true;
    EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_CLICKREAD_USE, bookId, "");
    // The starting page counts as visited, matching the usage event just tracked, so returning to
    // it does not track again.
    visitedPages.add(clickReadPager.getCurrentItem());
    lastPageIndex = clickReadPager.getCurrentItem();
    thumbnailRecycler.setAdapter(thumbnailAdapter);
    // The thumbnail scroll waits 800ms and reads lastPageIndex when it runs; it is skipped when
    // the starting page is the buy page of an unpurchased book.
    if (clickReadPager.getCurrentItem() < pagerAdapter.getCount() - 1
        || ClickReadManager.getInstance().isPurchased()) {
      thumbnailRecycler.postDelayed(new Runnable() {
        @Override
        public void run() {
          thumbnailRecycler.scrollToPosition(lastPageIndex);
        }
      }, 800);
    }
    //缓存附近的页面
    cachePages();
    //跳转到指定页面
    scrollToPageId(getActivity().getIntent().getLongExtra("pageId", 0));
    //开启计时器
    startTimer();
    //隐藏购买相关控件
    hideBuyControls();
    //显示引导mask
    showGuideMask();
  }

  /**
   * Shelf membership for the current user decides the local purchased flag and the shelf panel's
   * visibility.
   */
  public void checkPurchaseState() {
    isPurchased = BookshelfHelper
        .isInBookshelf(SessionManager.getInstance().getUserId(), bookId);
    if (!isPurchased) {
      addToShelfLayout.setVisibility(View.VISIBLE);
    } else {
      addToShelfLayout.setVisibility(View.GONE);
    }
  }

  /**
   * An id of 0, the intent default, means no jump. The search runs on a new thread; an unknown id
   * yields the list size, which the pager clamps to its last item. Errors are dropped silently.
   */
  public void scrollToPageId(Long id) {
    Observable.just(id)
        .filter(new Func1<Long, Boolean>() {
          @Override
          public Boolean call(Long aLong) {
            return aLong != 0;
          }
        })
        .map(new Func1<Long, Integer>() {
          @Override
          public Integer call(Long aLong) {
            int index = 0;
            for (ClickReadPage page : ClickReadManager.getInstance().getPages()) {
              if (aLong.equals(page.getId())) {
                break;
              }
              index++;
            }
            return index;
          }
        })
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Integer>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(Integer integer) {
            clickReadPager.setCurrentItem(integer);
          }
        });
  }

  /**
   * Caps the full-list index to the pager's last item. Example: 3 free pages, pager count 4,
   * target index 7 becomes 3, the buy page. Pages not in the manager's list are ignored.
   */
  public void scrollToPage(ClickReadPage page) {
    if (page != null) {
      int index = ClickReadManager.getInstance().getPages().indexOf(page);
      if (index > -1) {
        if (index > pagerAdapter.getCount() - 1) {
          index = pagerAdapter.getCount() - 1;
        }
        clickReadPager.setCurrentItem(index, false);
      }
    }
  }

  /**
   * 缓存页面
   */
  private void cachePages() {
    // Caches the current page and the pages on either side, when they exist, with the manager's
    // resource path and key, unless network type equals 2.
    Observable.create(new Observable.OnSubscribe<Object>() {
      @Override
      public void call(Subscriber<? super Object> subscriber) {
        if (NetworkType.determineNetworkType(getActivity()) != 2) {
          Log.i(TAG, "cache page");
          //缓存当前页
          PageCacheManager.getInstance()
              .cachePage(pagerAdapter.getPage(clickReadPager.getCurrentItem()),
                  ClickReadManager.getInstance().getResourcePath(), ClickReadManager.getInstance().getResourceKey()
              );
          //缓存前一页
          if (clickReadPager.getCurrentItem() - 1 >= 0) {
            PageCacheManager.getInstance().cachePage(pagerAdapter
                    .getPage(clickReadPager.getCurrentItem() - 1),
                ClickReadManager.getInstance().getResourcePath(), ClickReadManager.getInstance().getResourceKey()
            );
          }
          //缓存后一页
          if (clickReadPager.getCurrentItem() + 1 < pagerAdapter.getCount()) {
            PageCacheManager.getInstance().cachePage(pagerAdapter
                    .getPage(clickReadPager.getCurrentItem() + 1),
                ClickReadManager.getInstance().getResourcePath(), ClickReadManager.getInstance().getResourceKey()
            );
          }
        }
      }
    }).observeOn(Schedulers.newThread()).subscribe(new Subscriber<Object>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable throwable) {
      }

      @Override
      public void onNext(Object o) {
      }
    });
  }

  /**
   * Progress is saved before the presenter and player are released; the timer is stopped last.
   * onDestroy calls this.
   */
  public void release() {
    ActivityUtil.unregister(this);
    saveProgress();
    playbackController.release();
    if (audioPlayer != null) {
      audioPlayer.release();
      audioPlayer = null;
    }
    stopTimer();
  }

  /**
   * Stores the pager index per book and user; getSavedPageIndex reads the same store back for
   * loadPages.
   */
  public void saveProgress() {
    ClickReadManager.getInstance().getProgressStore().save(clickReadPager.getCurrentItem(), bookId, SessionManager.getInstance().getUserId());
  }

  public int getSavedPageIndex() {
    return ClickReadManager.getInstance().getProgressStore().load(bookId, SessionManager.getInstance().getUserId());
  }

  @Override
  public void onTrackPlay(ClickReadTrackinfo track) {
    // Highlights the track being played if its page view is attached.
    ClickReadPageView pageView = getCurrentPageView();
    if (pageView != null) {
      pageView.highlightTrack(track);
    }
  }

  @Override
  public void onTrackComplete(ClickReadTrackinfo trackinfo) {
    ClickReadPageView pageView = getCurrentPageView();
    if (pageView != null) {
      pageView.clearHighlight();
    }
  }

  @Override
  public void onPageTracksComplete() {
    // Auto-advance. The bound leaves out the buy page when unpurchased. Example: 3 free pages,
    // count 4, bound 2: finishing page 1 moves to page 2 and replays after 1s; finishing page 2
    // stops and resets but still turns to the buy page. Purchased with 10 pages, bound 9:
    // finishing page 9 stops, and index 10 is clamped to 9.
    if (lastPageIndex < pagerAdapter.getCount() - (ClickReadManager.getInstance().isPurchased() ? 1 : 2)) {
      clickReadPager.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Runs after the page turn, so it reads the new current page; onPageSelected has
          // meanwhile stopped the presenter and cleared isPlaying, which this sets again.
          startPlayingTracks();
        }
      }, 1000);
    } else {
      stopPlayback();
      playbackController.reset();
    }
    clickReadPager.setCurrentItem(lastPageIndex + 1, true);
  }

  @Override
  public void onPlayInterrupted(ClickReadTrackinfo trackinfo) {
    // An interruption ends whole-page playback and resets the presenter.
    stopPlayback();
    playbackController.reset();
  }

  @Override
  public void onTrackPrepared(ClickReadTrackinfo trackinfo) {
    playLoadingProgress.setVisibility(View.GONE);
    List<ClickReadTrackinfo> curPageTracks = pagerAdapter
        .getPage(clickReadPager.getCurrentItem()).getTracks();
    // A track prepared after the page changed is stopped when the current page's track list does
    // not contain it.
    if (curPageTracks == null
        || (curPageTracks != null && curPageTracks.indexOf(trackinfo) == -1)) {
      playbackController.stop();
    }
  }

  @Override
  public void onTrackBuffering(ClickReadTrackinfo trackinfo) {
    // The spinner is hidden again on prepare, stopPlayback and page change.
    playLoadingProgress.setVisibility(View.VISIBLE);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in release().
    ActivityUtil.register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    release();
  }

  @Override
  protected void initViews() {
    pageIndexText = (TextView) rootView.findViewById(R.id.tv_page_index);
    buyBookLayout = (LinearLayout) rootView.findViewById(R.id.layout_buy_book);
    clickReadPager = (JazzyViewPager) rootView.findViewById(R.id.click_read_pager);
    playTracksIcon = (ImageView) rootView.findViewById(R.id.iv_play_tracks);
    catalogLayout = (LinearLayout) rootView.findViewById(R.id.layout_catalog);
    spokenTestLayout = (LinearLayout) rootView.findViewById(R.id.layout_spoken_test);
    clickAreaLayout = (LinearLayout) rootView.findViewById(R.id.layout_click_area);
    clickAreaIcon = (ImageView) rootView.findViewById(R.id.iv_click_area);
    clickAreaText = (TextView) rootView.findViewById(R.id.tv_click_area);
    titleBar = rootView.findViewById(R.id.layout_title_bar);
    bottomBar = rootView.findViewById(R.id.layout_bottom_bar);
    loadTipsView = (ClickReadLoadTipsView) rootView.findViewById(R.id.view_load_tips);
    playLoadingProgress = (ProgressWheel) rootView.findViewById(R.id.play_loading_progress);

    pagerAdapter = new ClickReadPagerAdapter(getActivity(), clickReadPager);
    clickReadPager.setAdapter(pagerAdapter);

    // Play and catalog stay disabled until loadPages has content.
    playTracksIcon.setEnabled(false);
    catalogLayout.setEnabled(false);

    thumbnailRecycler = (SnappingRecyclerView) rootView.findViewById(R.id.rv_thumbnail);
    thumbnailRecycler.setOnViewSelectedListener(new SnappingRecyclerView.OnViewSelectedListener() {
      @Override
      public void onViewSelected(View view, int position) {
        if (thumbnailAdapter != null && thumbnailAdapter.getPage(position) != null) {
          // Marks the change as thumbnail-driven so onPageSelected does not scroll the strip back;
          // onPageSelected clears the flag.
          isThumbnailSelected = true;
          scrollToPage(thumbnailAdapter.getPage(position));
        }
      }

      @Override
      public void onScroll() {
        if (!isPurchased) {
          showBookshelfPanel();
        }
      }
    });

    clickReadPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset,
                                 int positionOffsetPixels) {
        // Any pager movement counts as activity for the auto-hide timer.
        autoTurnCounter.set(0);
        if (!isPurchased) {
          showBookshelfPanel();
        }
      }

      @Override
      public void onPageSelected(int position) {
        // visitedPages is created in loadPages.
        if (!visitedPages.contains(position)) {
          EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_CLICKREAD_USE, bookId, "");
          visitedPages.add(position);
        }
        //页面改变时重置点读区域状态
        setClickAreaEnabled(false);
        //停止上一页的播放
        ClickReadPageView pv = getPageView(lastPageIndex);
        if (pv != null) {
          pv.clearHighlight();
          pv.stopFlash();
          pv.hideClickAreas();
        }
        //隐藏转圈，防止上一页的Loading一直在
        playLoadingProgress.setVisibility(View.GONE);
        //停止上一页播放音频及轨道
        playbackController.stop();
        isPlaying = false;
        playTracksIcon.setImageResource(R.drawable
            .ic_pause_play_tracks);
        pv = getCurrentPageView();
        if (pv != null) {
          if (isClickAreaEnabled) {
            pv.showClickAreas();
          } else {
            pv.flashClickAreas();
          }
          // With the image not loaded yet, play stays disabled until onImageLoaded calls
          // updatePlayButton for this index.
          if (pv.isImageLoaded()) {
            updatePlayButton();
          } else {
            playTracksIcon.setEnabled(false);
            playTracksIcon
                .setImageResource(R.drawable.ic_pause_play_tracks_disable);
          }
        }

        updatePageIndex();
        //缓存附近的页面
        cachePages();
        // Updated before reset and the buy-page check, which both concern the new page.
        lastPageIndex = clickReadPager.getCurrentItem();
        //重置播放管理器
        playbackController.reset();

        // The last pager item of an unpurchased book is the buy page: bars, shelf panel, page
        // index and play icon are hidden and the title bar made invisible. Leaving it restores
        // them only when the bars are hidden and the index text is gone.
        if (lastPageIndex == pagerAdapter.getCount() - 1
            && !ClickReadManager.getInstance().isPurchased()) {
          if (isBottomBarShown) {
            hideBars();
          }
          if (!isPurchased) {
            addToShelfLayout.setVisibility(View.GONE);
          }
          pageIndexText.setVisibility(View.GONE);
          playTracksIcon.setVisibility(View.GONE);
          titleBar.setVisibility(View.INVISIBLE);
        } else {
          //由缩略图切换的页面不再滚动缩略图
          if(!isThumbnailSelected) {
            thumbnailRecycler.scrollToPosition(lastPageIndex);
          }
          if (!isPurchased) {
            addToShelfLayout.setVisibility(View.VISIBLE);
          }
          if (!isBottomBarShown && pageIndexText.getVisibility() == View.GONE) {
            showBars();
            pageIndexText.setVisibility(View.VISIBLE);
            playTracksIcon.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
          }
        }
        isThumbnailSelected = false;
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // A tapped track plays on its own, so whole-page mode is cleared and the icon shows idle.
    pagerAdapter.setOnTrackClickListener(new ClickReadPageView.OnTrackClickListener() {
      @Override
      public void onTrackClick(ClickReadTrackinfo track) {
        autoTurnCounter.set(0);
        isPlaying = false;
        playbackController.playTrack(track);
        playTracksIcon.setImageResource(R.drawable.ic_pause_play_tracks);
      }

      @Override
      public void onTrackCancel() {
        autoTurnCounter.set(0);
        isPlaying = false;
        playbackController.stopTrack();
        playTracksIcon.setImageResource(R.drawable.ic_pause_play_tracks);
      }

      @Override
      public void onPageClick() {
        autoTurnCounter.set(0);
        if (!isPurchased) {
          showBookshelfPanel();
        }
        if (isBottomBarShown) {
          hideBars();
        } else {
          showBars();
        }
      }
    });

    pagerAdapter.setOnImageLoadListener(new ClickReadPageView.OnImageLoadListener() {
      @Override
      public void onImageLoaded(int imgIndex) {
        // Only the current page's load changes the play button.
        if (imgIndex == clickReadPager.getCurrentItem()) {
          updatePlayButton();
        }
      }

      @Override
      public void onImageLoadFailed(int imgIndex) {

      }
    });

    playTracksIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // While playing, a tap stops; otherwise it starts whole-page playback. The start toast is
        // skipped when NetworkType reports no connection.
        if (isPlaying) {
          CustomToast.showToast(DisplayUtil.getString(R.string.read_has_stopped));
          stopPlayback();
        } else {
          EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_CLICKREAD_PLAY,
              ClickReadManager.getInstance().getBook().getId(),
              ""
          );
          if (!NetworkType.isNetworkNoConnection()) {
            CustomToast.showToast(DisplayUtil.getString(R.string.start_read));
          }
          isPlaying = true;
          if (getCurrentPageView() != null) {
            getCurrentPageView().startReading();
          }
          startPlayingTracks();
        }
      }
    });

    catalogLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_CLICKREAD_CATALOG,
            ClickReadManager.getInstance().getBook().getId(),
            ""
        );
        if (catalogListener != null) {
          catalogListener.onCatalogClick();
        }
      }
    });

    buyBookLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_CLICKREAD_BUY,
            ClickReadManager.getInstance().getBook().getId(),
            ""
        );
        ClickReadManager.getInstance().purchase(getActivity());
        if (getCurrentPageView() != null && getCurrentPageView().isImageLoaded()) {
          stopPlayback();
          updatePlayButton();
        }
        if (!isPurchased) {
          showBookshelfPanel();
        }
      }
    });

    spokenTestLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_SPOKEN_CLICKREAD_IN,
            ClickReadManager.getInstance().getBook().getId(),
            ""
        );
        // The spoken test opens only for a purchased book; otherwise the purchase confirmation
        // dialog is shown.
        if (ClickReadManager.getInstance().isPurchased()) {
          stopPlayback();
          updatePlayButton();
          Intent spokenTestIntent = new Intent(getActivity(),
              SpokenTestActivity.class);
          spokenTestIntent.putExtra("bookId", bookId);
          startActivity(spokenTestIntent);
          playbackController.reset();
          if (!isPurchased) {
            showBookshelfPanel();
          }
        } else {
          confirmPurchase();
        }
      }
    });

    clickAreaLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (getCurrentPageView() != null) {
          // The toggle is saved in AppPreferences, which initData reads back on the next launch.
          isClickAreaEnabled = !isClickAreaEnabled;
          AppPreferences.getInstance().setClickAreaShown(isClickAreaEnabled);
          if (isClickAreaEnabled) {
            getCurrentPageView().showClickAreas();
          } else {
            getCurrentPageView().hideClickAreas();
          }
          updateClickAreaIcon();
        }
      }
    });

    addToShelfLayout = (LinearLayout) rootView.findViewById(R.id.layout_add_to_book_shelf);
    addToShelfLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // While the panel is slid away, a tap adds the book after a login check; while fully
        // shown, a tap only slides it away.
        if (isShelfPanelHidden) {
          if (checkLogin()) {
            addToBookshelf();
          }
        } else {
          hideBookshelfPanel();
        }
      }
    });

    pagerScroller = new Scroller(getActivity());
  }

  @Override
  protected void initData() {
    // Restores the saved click-area preference before pages load.
    isClickAreaEnabled = AppPreferences.getInstance().isClickAreaShown();
    updateClickAreaIcon();
  }

  private void startPlayingTracks() {
    // Does nothing when the current page has no tracks, leaving isPlaying as the caller set it.
    if (pagerAdapter.getPage(clickReadPager.getCurrentItem()).getTracks() != null
        && pagerAdapter.getPage(clickReadPager.getCurrentItem())
        .getTracks().size() > 0) {
      playTracksIcon.setImageResource(R.drawable.ic_play_tracks);
      isPlaying = true;
      playbackController.playTracks(pagerAdapter
          .getPage(clickReadPager.getCurrentItem()).getTracks());
    }
  }

  private void updatePageIndex() {
    // Purchased: index over the full page count. Preview: the pager count minus the buy page.
    // Example: 3 free pages, count 4, shows page x of 3.
    if (ClickReadManager.getInstance().isPurchased()) {
      pageIndexText.setText(String.format(
          DisplayUtil
              .getString(R.string.click_read_page_index),
          clickReadPager
              .getCurrentItem() + 1, ClickReadManager
              .getInstance().getPages().size()
      ));
    } else {
      pageIndexText.setText(String.format(
          DisplayUtil
              .getString(R.string.test_read_page_index),
          clickReadPager
              .getCurrentItem() + 1, pagerAdapter
              .getCount() - 1
      ));
    }
  }

  /**
   * Changes only the enabled state of the toggle views, not whether areas are drawn.
   */
  private void setClickAreaEnabled(boolean enabled) {
    clickAreaLayout.setEnabled(enabled);
    clickAreaIcon.setEnabled(enabled);
    clickAreaText.setEnabled(enabled);
  }

  private void startTimer() {
    // Daemon timer ticking every second after a one-second delay. At the fifth tick since the last
    // reset the bars are hidden on the UI thread and the counter restarts, so the check repeats
    // every five idle seconds; hideBars runs only while the bar is shown.
    pageTimer = new Timer(true);
    pageTimerTask = new TimerTask() {
      @Override
      public void run() {
        if (autoTurnCounter.incrementAndGet() == 5) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (isBottomBarShown) {
                hideBars();
              }
            }
          });
          autoTurnCounter.set(0);
        }
      }
    };
    pageTimer.schedule(pageTimerTask, 1000, 1000);
  }

  /**
   * Cancels both timer and task and drops them, so calling it twice does nothing more.
   */
  private void stopTimer() {
    if (pageTimer != null) {
      pageTimer.cancel();
      pageTimer = null;
    }
    if (pageTimerTask != null) {
      pageTimerTask.cancel();
      pageTimerTask = null;
    }
  }

  private void updateClickAreaIcon() {
    if (isClickAreaEnabled) {
      clickAreaIcon.setImageResource(R.drawable.selector_click_area);
    } else {
      clickAreaIcon.setImageResource(R.drawable.selector_click_area_default);
    }
  }

  private void scrollPagerTo(int x) {
    // Calls ViewPager's non-public smoothScrollTo(x, 0) by reflection on this pager; any failure
    // is only printed.
    try {
      Class<?> viewpager = Class.forName("android.support.v4.view.ViewPager");
      Method method = viewpager.getDeclaredMethod("smoothScrollTo", new Class[]{Integer.TYPE, Integer.TYPE});
      method.setAccessible(true);
      method.invoke(clickReadPager, new Object[]{x, 0});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void setPagerScroller(Scroller scroller) {
    // Replaces ViewPager's private mScroller field by reflection, so later settle animations use
    // the given scroller's timing.
    try {
      Class<?> viewpager = Class.forName("android.support.v4.view.ViewPager");
      Field f = viewpager.getDeclaredField("mScroller");
      f.setAccessible(true);
      f.set(clickReadPager, scroller);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showGuideMask() {
    // Runs once per user, unless the guide is skipped, only with more than one page and on the
    // first page. The mask swallows all touches; at 1s the pager peeks half a screen (540px on a
    // 1080px screen), at 2s it returns, and at 3s the plain scroller and the touch input come
    // back.
    if (getActivity() != null && !AppPreferences.getInstance().isGuideSkipped() && pagerAdapter.getCount() > 1
        && clickReadPager.getCurrentItem() == 0
        && !AppPreferences.getInstance().isClickReadGuideShown(SessionManager.getInstance().getUserId())) {

      rootView.findViewById(R.id.view_mask).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.view_mask).setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });
      FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity(),
          new AccelerateDecelerateInterpolator());
      // Each 800ms scroll finishes inside its one-second slot.
      scroller.setDuration(800);
      setPagerScroller(scroller);
      clickReadPager.postDelayed(new Runnable() {
        @Override
        public void run() {
          scrollPagerTo(DisplayUtil.getScreenWidth() / 2);
        }
      }, 1000);
      clickReadPager.postDelayed(new Runnable() {
        @Override
        public void run() {
          scrollPagerTo(0);
        }
      }, 2000);
      clickReadPager.postDelayed(new Runnable() {
        @Override
        public void run() {
          setPagerScroller(pagerScroller);
          rootView.findViewById(R.id.view_mask).setVisibility(View.GONE);
        }
      }, 3000);
      // Marked shown at once, so leaving during the animation does not replay it.
      AppPreferences.getInstance().setClickReadGuideShown(true, SessionManager.getInstance().getUserId());
    }
  }
}
