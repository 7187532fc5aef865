/*
 * Loads a click-read picture book by the id in the intent, shows its pages in a reading fragment
 * and its catalog in a left drawer, and holds back the pages until purchase is confirmed when the
 * book needs buying. initData builds the presenter and calls loadBook. The presenter answers
 * through onClickReadLoaded, which stores the book in the ClickReadManager singleton, loads its
 * data, then either loads pages or shows a purchase tip. Purchase results arrive through
 * OrderEvent and onBuyStateChanged and reload the pages. exitReading runs once, from a back press
 * or from onDestroy, and tears everything down.
 */
package com.valrevio.clickread.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.yt.ytdeep.client.dto.ClickReadCatalogDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.clickread.R;
import com.valrevio.clickread.core.ClickReadContract;
import com.valrevio.clickread.core.ClickReadManager;
import com.valrevio.clickread.core.ClickReadPresenter;
import com.valrevio.clickread.fragment.ClickReadCatalogFragment;
import com.valrevio.clickread.fragment.ClickReadFragment;
import com.valrevio.common.BookUtil;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.stat.ReportParams;
import com.valrevio.kdtk.stat.StatParams;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.kdtk.util.StatusBarUtil;
import com.valrevio.mediator.MediatorClient;
import com.valrevio.mediator.SessionManager;
import com.valrevio.mediator.event.LessonRefreshEvent;
import com.valrevio.mediator.event.OrderEvent;
import com.valrevio.mediator.order.PurchaseManager;

//绘本阅读
public class ClickReadActivity extends BaseActivity implements ClickReadContract.View,
        ClickReadContract.DataListener, ClickReadCatalogFragment.PageSelectListener, ClickReadFragment.CatalogListener {

    /**
     * Created in initViews and dismissed in onDestroy after super.onDestroy.
     */
    private ConfirmDialog loadingDialog;                    //加载对话框

    //标记数据是否需要购买
    private boolean needBuy = false;

    //是否已购买
    private boolean bought = false;

    //绘本阅读碎片
    private ClickReadFragment readFragment;

    //绘本目录碎片
    private ClickReadCatalogFragment catalogFragment;

    //抽屉布局
    private DrawerLayout drawerLayout;

    //绘本书籍ID
    private Long bookId;

    /**
     * Created in initData with this activity as both its view and its data listener; released in
     * exitReading.
     */
    private ClickReadContract.Presenter presenter;          //MVP框架:Presenter

    //数据是否已加载
    private boolean dataLoaded = false;

    //是否从资源列表进入
    private boolean fromResource = false;

    //加载提示视图
    private LoadingDataTipsView loadingTips;

    //目录中选中的页，等抽屉关闭后再跳转
    private ClickReadPage pendingPage;

    //资源诊断辅助类
    private DiagnosisHelper resourceReporter;

    //是否已退出阅读
    private boolean exited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent((Context) this);
        setContentView(R.layout.activity_clickread);
    }

    /**
     * Acts only when the loaded book needed buying and an OrderEvent has set bought. The flag is
     * cleared first, so only the first resume after a purchase reloads the pages and catalog
     * buttons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needBuy) {
            if (bought) {
                bought = false;
                readFragment.hideLoadTips();//刷新下
                readFragment.loadPages();
                catalogFragment.refreshButtonState();
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Uses loadingTips, which initViews assigns. Tapping the tips view retries the same book
        // load that initData started.
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingTips.showLoading();
                presenter.loadBook(bookId);
            }
        });

        // Opening the drawer syncs the catalog to the page being read. Closing it performs the
        // jump stored by onPageSelected, then clears it so a later close does not jump again.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                catalogFragment.updateCatalog(readFragment.getCurrentPage());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (pendingPage != null) {
                    readFragment.scrollToPage(pendingPage);
                    pendingPage = null;
                }
                readFragment.showBookshelfPanel();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingTips = (LoadingDataTipsView)findViewById(R.id.network_error_tips);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both fragments come from the layout by id. Setting this activity as their callback
        // routes catalog clicks and page selections back here.
        readFragment = (ClickReadFragment) fragmentManager.findFragmentById(R.id.clickread_fragment);
        readFragment.setCallback(this);
        catalogFragment = (ClickReadCatalogFragment) fragmentManager.findFragmentById(R.id.catalog_fragment);
        catalogFragment.setCallback(this);
        fragmentTransaction.commitAllowingStateLoss();

        ActivityUtil.initWindow(this);
        loadingDialog = new ConfirmDialog(this, true);
        drawerLayout = (DrawerLayout)findViewById(R.id.layout_drawer);
        // Locked closed, the user cannot swipe the drawer open. DrawerLayout still lets
        // openDrawer, called from the catalog icon, open it in code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Only a click-read purchase with status 1 counts. The book is marked purchased and bought in
     * the manager, and the local bought flag lets onResume reload the pages.
     */
    public void onEvent(OrderEvent event) {
        if (event.getOrderType() == UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD && event.getStatus()
                == 1) {
            ClickReadManager.getInstance().setPurchased(true);
            ClickReadManager.getInstance().setBought(true);
            PurchaseManager.order(bookId, null, null);
            bought = true;
        }
    }

    /**
     * Reads the id from the book stored in the manager, so it relies on a book having been loaded
     * before this event arrives.
     */
    public void onEvent(LessonRefreshEvent event) {
        readFragment.showUnlockedPages();
        presenter.refreshBook(ClickReadManager.getInstance().getClickRead().getId(), true);
    }

    @Override
    protected void initData() {
        super.initData();
        // Extras fall back to false for isResource and 0 for bookId when absent.
        fromResource = getIntent().getBooleanExtra("isResource", false);
        presenter = new ClickReadPresenter();
        presenter.attachView(this);
        presenter.attachDataListener(this);
        bookId = getIntent().getLongExtra("bookId", 0L);
        //初始化阅读Key
        MediatorClient.getInstance().setReadingKey(BookUtil.encodeBookId(bookId), SessionManager.getInstance().getUserId());
        // The reading key is built from the encoded bookId and the user id; exitReading resets it
        // to an empty string.
        ClickReadManager.getInstance().setSrcChannel(getIntent().getStringExtra("srcChannel"));

        resourceReporter = new DiagnosisHelper();

        loadingTips.showLoading();
        //加载绘本
        presenter.loadBook(bookId);
        // The purchase report is sent only for books not opened from the resource list.
        if (!fromResource) {
            PurchaseManager.report(SessionManager.getInstance().getUserId(), new ReportParams(bookId, 1));
        }
    }

    /**
     * 绘本加载完成回调
     * @param clickReadDTO 绘本对象
     */
    @Override
    public void onClickReadLoaded(ClickReadDTO clickReadDTO) {
        // Set even when the activity is no longer alive, so a later onLoadEmpty no longer shows
        // the error view.
        dataLoaded = true;
        if (isAlive) {
            handleClickRead(clickReadDTO);
        }
    }

    /**
     * 处理绘本，加载数据
     * @param clickReadDTO 服务端返回的绘本模型
     */
    private void handleClickRead(final ClickReadDTO clickReadDTO) {
        // Stored even when null, so reportResource finds no book and skips its report.
        ClickReadManager.getInstance().setClickRead(clickReadDTO);

        // A null book, or one with a null or empty chapter list, goes straight to the empty state
        // without loading data.
        if (clickReadDTO == null || clickReadDTO.getChapters() == null || clickReadDTO.getChapters().size() == 0) {
            loadingTips.hide();
            readFragment.showEmptyState();
        } else {
            ClickReadManager.getInstance().loadData(new ClickReadManager.Callback() {
                @Override
                public void onSuccess() {
                    loadingTips.hide();

                    if (ClickReadManager.getInstance().getPages().size() == 0) {//空
                        readFragment.showEmptyState();
                    } else {
                        if (fromResource) {
                            // Marking a resource-list book purchased makes needsPurchase return
                            // false, so its pages load at once.
                            ClickReadManager.getInstance().setPurchased(true);
                        }
                        presenter.loadCatalog(ClickReadManager.getInstance().getClickRead().getId());
                        // needBuy is kept for onResume and onBuyStateChanged; while it is true,
                        // pages wait behind the load tips.
                        needBuy = needsPurchase();
                        if (!needBuy) {
                            readFragment.loadPages();
                            catalogFragment.refreshButtonState();
                        } else {
                            readFragment.showLoadTips();
                        }
                        catalogFragment.clearCatalog();
                    }
                }

                @Override
                public void onFailure() {
                    loadingTips.showError();
                    readFragment.showEmptyState();
                }
            });
        }
    }

    /**
     * Returns true only when all of these hold: at least one chapter exists, the first chapter's
     * auth type differs from CRCODE_AUTH_CODE_BOOK_SHIDUCRCODE, the book's auth type equals
     * CLICKREAD_AUTHTYPE_NEED_BUY, and the manager is not purchased. Only the first chapter is
     * checked. It casts that chapter to ClickReadCatalogDTO and reads the book from the manager,
     * so it must run after handleClickRead has stored a book.
     */
    public boolean needsPurchase() {
        if (ClickReadManager.getInstance().getClickRead().getChapters() != null && ClickReadManager.getInstance().getClickRead().getChapters().size() > 0) {
            // 有数据
            if (!ClickReadCatalogDTO.CRCODE_AUTH_CODE_BOOK_SHIDUCRCODE.equals(((ClickReadCatalogDTO)ClickReadManager.getInstance().getClickRead().getChapters().get(0)).getAuthType())) {
                if (ClickReadDTO.CLICKREAD_AUTHTYPE_NEED_BUY.equals(ClickReadManager.getInstance().getClickRead().getAuthType())) {
                    if (!ClickReadManager.getInstance().isPurchased()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 绘本空数据回调
     */
    @Override
    public void onLoadEmpty() {
        // The error view appears only if no book has arrived yet; after onClickReadLoaded, an
        // empty answer is ignored.
        if (!dataLoaded) {
            loadingTips.showError();
        }
    }

    /**
     * 点击绘本目录图标，打开目录
     */
    @Override
    public void onCatalogClick() {
        openDrawer();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }


    /**
     * The body is empty and does not call the superclass, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Only the page is stored here. The jump happens in onDrawerClosed, after the drawer has
     * finished closing.
     */
    @Override
    public void onPageSelected(ClickReadPage page) {
        if (isAlive) {
            closeDrawer();
            pendingPage = page;
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes the drawer and leaves reading in place.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            closeDrawer();
        } else {
            exitReading();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Also reached after onBackPressed has already run exitReading; the exited guard makes
        // this second call do nothing.
        exitReading();
        super.onDestroy();
        loadingDialog.dismiss();
    }

    /**
     * Runs at most once because of the exited flag. It sends the resource report, releases both
     * fragments and the presenter, and clears the reading key.
     */
    public void exitReading() {
        if (exited) {
            return;
        }
        exited = true;
        reportResource();
        readFragment.release();
        catalogFragment.unregisterEvents();
        presenter.release();
        ActivityUtil.removeActivity(this);
        MediatorClient.getInstance().setReadingKey("", SessionManager.getInstance().getUserId());
    }

    public void reportResource() {
        // A report is sent only when the manager holds a book. It pairs the book's id with the
        // intent's bookId under the click-read resource type, then flushes it at once.
        if (ClickReadManager.getInstance().getClickRead() != null) {
            ResourceDTO tempResource = new ResourceDTO();
            tempResource.setId(ClickReadManager.getInstance().getClickRead().getId());
            tempResource.setType(ResourceDTO.RESOURCE_TYPE_BOOK_CLICK_READ);
            tempResource.setBookId(bookId);
            resourceReporter.report(tempResource, "");
            resourceReporter.flush();
        }
    }

    @Override
    protected StatParams createStatParams(){
        // Reads the same bookId extra as initData, with 0 when absent.
        return new StatParams(this.getClass().getName(), Long.valueOf(getIntent().getLongExtra("bookId", 0L)));
    }

    @Override
    public void onBuyStateChanged(boolean isBuy, boolean isForceRefresh) {
        // Ignored once the activity is no longer alive. On a forced refresh, the purchased flag
        // follows isBuy only for books not opened from the resource list, so those keep the
        // purchased state they got on load.
        if (isAlive) {
            ClickReadManager.getInstance().setBought(isBuy);
        if (isForceRefresh) {
            if (!fromResource) {
                ClickReadManager.getInstance().setPurchased(isBuy);
            }
        }

        // A confirmed purchase hides the buy controls and starts the catalog download, whether or
        // not the book needed buying.
        if (isBuy) {
            readFragment.hideBuyControls();
            catalogFragment.startDownload();
        }

        // Only books that needed buying change their page state here. For example, needBuy true
        // with isBuy false clears bought and shows the buy tips; with isBuy true the pages load
        // and the load tips are hidden.
        if (needBuy) {
            if (!isBuy) {
                bought = false;
                readFragment.showBuyTips();
            } else {
                readFragment.loadPages();
                catalogFragment.refreshButtonState();
                readFragment.hideLoadTips();
            }

        }
        }
    }
}
