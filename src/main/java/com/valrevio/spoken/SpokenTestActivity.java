/*
 * Hosts the spoken-test page. It loads one book's spoken data through the shared SpokenDataManager
 * singleton and switches between a test-list fragment and a catalog fragment, tracking which one
 * is showing in currentState. A finished load fills the catalog and hands its first valid section
 * to the list; picking a catalog section stops playback and sends that section to the list.
 * Progress (highlighted section and list position) is saved when the catalog opens and on
 * teardown, and teardown also clears the data manager and releases the player and recorder
 * singletons.
 */
package com.valrevio.spoken;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.yt.ytdeep.client.dto.CatalogDTO;
import com.yt.ytdeep.client.dto.SpokenDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.clickread.R;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.kdtk.util.CollectionUtil;
import com.valrevio.spoken.event.SpokenEvent;
import com.valrevio.spoken.media.SpokenPlayer;
import com.valrevio.spoken.media.SpokenRecorder;
import com.valrevio.spoken.data.SpokenDataManager;
import com.valrevio.spoken.fragment.SpokenCatalogFragment;
import com.valrevio.spoken.fragment.SpokenTestListFragment;
import com.valrevio.spoken.view.SpokenTipDialog;

/**
 * 口语考试Activity
 *
 */
public class SpokenTestActivity extends BaseActivity {
    private static final int STATE_LIST = 1;
    private static final int STATE_CATALOG = 2;

    private SpokenTestListFragment testListFragment;
    private SpokenCatalogFragment catalogFragment;
    private LoadingDataTipsView loadingView;
    private SpokenTipDialog tipDialog;

    /**
     * Read from the "bookId" extra in readIntentAndLoad, defaulting to 0 when absent, and passed
     * to every loadSpokenData call.
     */
    private Long bookId;
    /**
     * Starts as STATE_LIST because initFragments hides the catalog; showCatalog and showTestList
     * keep it in step with the visible fragment.
     */
    private int currentState = STATE_LIST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.addActivity(this);
        setContentView(R.layout.activity_spoken_test);
    }

    /**
     * Uses loadingView, both fragments and bookId, so it relies on initFragments and
     * readIntentAndLoad having run first. Loading starts at once, and a tap on the loading view
     * retries the same request.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        loadingView.showLoading();
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                loadSpokenData();
            }
        });

        loadSpokenData();

        testListFragment.setCallback(new SpokenTestListFragment.TestListCallback() {
            @Override
            public void onShowCatalog() {
                showCatalog();
            }
        });

        catalogFragment.setCallback(new SpokenCatalogFragment.CatalogCallback() {
            @Override
            public void onBack() {
                showTestList();
            }

            // Playback stops before the section changes; the list is shown and then handed the
            // section, which also restores that section's saved scroll position.
            @Override
            public void onSectionSelected(CatalogDTO section) {
                // 停止播放
                SpokenPlayer.getInstance(SpokenTestActivity.this).stop();

                showTestList();
                testListFragment.setSection(section);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In the catalog, back returns to the test list. Only the list state leaves the page.
        if (currentState == STATE_CATALOG) {
            showTestList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs however the page ends, and before super.onDestroy() so progress is saved
        // while the fragments still hold the current section and position.
        exitPage();
        super.onDestroy();
    }

    @Override
    protected void initFragments() {
        super.initFragments();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        testListFragment = (SpokenTestListFragment) fragmentManager.findFragmentById(R.id.test_list_fragment);
        catalogFragment = (SpokenCatalogFragment) fragmentManager.findFragmentById(R.id.catalog_fragment);
        // The catalog starts hidden so the list is the first screen, matching the initial
        // STATE_LIST.
        fragmentTransaction.hide(catalogFragment);
        fragmentTransaction.commitAllowingStateLoss();

        loadingView = (LoadingDataTipsView) findViewById(R.id.view_loading);
        tipDialog = new SpokenTipDialog(this);
    }

    @Override
    protected void readIntentAndLoad() {
        super.readIntentAndLoad();
        bookId = getIntent().getLongExtra("bookId", 0L);
        // 初始化录音引擎
        SpokenRecorder.getInstance().init(this);
        // 初始化数据管理器
        SpokenDataManager.getInstance();
    }

    /**
     * 接收意外事件
     * @param event 交互引擎发生错误事件
     */
    public void onEvent(SpokenEvent event) {
        // The tip dialog is shown only while SpokenDataManager's shown flag is unset; once set,
        // later error events show nothing.
        if (!SpokenDataManager.getInstance().isTipDialogShown()) {
            tipDialog.show();
            SpokenDataManager.getInstance().setTipDialogShown();
        }
    }

    public void showCatalog() {
        // Progress is saved before leaving the list, so the list's current position is stored
        // against the highlighted section.
        saveCurrentProgress();
        currentState = STATE_CATALOG;
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
        // On first use the fragment is added to frame_layout, and afterwards it is only shown;
        // both branches hide the list in the same animated transaction.
        if (!catalogFragment.isAdded()) {
            transaction
                    .hide(testListFragment)
                    .add(R.id.frame_layout, catalogFragment)
                    .commitAllowingStateLoss();
        } else {
            transaction
                    .hide(testListFragment)
                    .show(catalogFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Unlike showCatalog, this saves no progress.
     */
    public void showTestList() {
        currentState = STATE_LIST;
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
        if (!testListFragment.isAdded()) {
            transaction
                    .hide(catalogFragment)
                    .add(R.id.frame_layout, testListFragment)
                    .commitAllowingStateLoss();
        } else {
            transaction
                    .hide(catalogFragment)
                    .show(testListFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void loadSpokenData() {
        SpokenDataManager.getInstance().loadSpoken(bookId, new INetDataHandler() {
            @Override
            public void bizSuccess(Object result) {

                // The result is cast directly to SpokenDTO, so the handler expects that type.
                onSpokenLoaded((SpokenDTO) result);
            }

            public void onSpokenLoaded(SpokenDTO spokenDTO) {
                // Updates are skipped once isActive is false. A null DTO, a DTO without chapters,
                // or one with no valid first section each end in the list's no-resource tip;
                // otherwise the catalog is rebuilt and the first valid section goes to both
                // fragments.
                if (isActive) {
                    loadingView.hide();
                    if(spokenDTO == null || CollectionUtil.isEmpty(spokenDTO.getChapters())){
                        testListFragment.showNoResourceTips();
                        return;
                    }
                    CatalogDTO firstValidSpokenSection = SpokenDataManager.getInstance().getFirstValidSection();
                    catalogFragment.refreshCatalogs();
                    if (firstValidSpokenSection != null) {
                        testListFragment.setSection(firstValidSpokenSection);
                        catalogFragment.highlightSection(firstValidSpokenSection);
                    } else {
                        testListFragment.showNoResourceTips();
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult failResult, NetResponse response) {
                // The failure view appears only if no spoken data was loaded earlier and the page
                // is still active; with data already present, the failure is ignored.
                if (SpokenDataManager.getInstance().getSpokenDTO() == null && isActive) {
                    loadingView.showLoadFailed();
                }
                return false;
            }
        });
    }

    /**
     * Progress is saved before SpokenDataManager.clear() runs, because saveCurrentProgress needs
     * getSpokenDTO to return non-null.
     */
    private void exitPage() {
        ActivityUtil.removeActivity(this);
        // 保存当前进度
        saveCurrentProgress();
        //退出页面，清空对接口的引用
        SpokenDataManager.getInstance().clear();
        //停止播放器
        SpokenPlayer.getInstance(this).release();
        // 停止录音
        SpokenRecorder.getInstance().release();
    }

    private void saveCurrentProgress() {
        // Nothing is saved until spoken data has loaded. Without a highlighted section the id
        // stays 0, so the list position is then stored under section id 0.
        if (SpokenDataManager.getInstance().getSpokenDTO() != null) {
            Long sectionId = 0L;
            if (catalogFragment.getHighLightSection() != null) {
                sectionId = catalogFragment.getHighLightSection().getId();
            }
            SpokenDataManager.getInstance().saveLastSectionId(sectionId);
            SpokenDataManager.getInstance().saveExpandPosition(sectionId, testListFragment.getCurrentPosition());
        }
    }
}
