/*
 * Hosts the spoken test screen for one book, with a list fragment showing one section's items and
 * a catalog fragment of chapters and sections, swapped by hide/show transactions. currentState
 * records which fragment is showing, and onBackPressed reads it. Data comes from the
 * SpokenDataManager singleton: a successful load refreshes the catalog, renders the last section
 * in the list and highlights it in the catalog. The fragments report back through callbacks set in
 * initListeners. The highlighted section id and the open card index are saved before moving to the
 * catalog and again on destroy.
 */
package com.valrevio.zzm.spoken;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.yt.ytdeep.client.dto.CatalogDTO;
import com.yt.ytdeep.client.dto.SpokenDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.ListUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.spoken.event.SpokenEventMessage;
import com.valrevio.zzm.spoken.media.AudioPlayerManager;
import com.valrevio.zzm.spoken.media.SpokenEvaluator;
import com.valrevio.zzm.spoken.data.SpokenDataManager;
import com.valrevio.zzm.spoken.fragment.SpokenCatalogFragment;
import com.valrevio.zzm.spoken.fragment.SpokenTestListFragment;
import com.valrevio.zzm.spoken.view.EvaluatorTipsDialog;

public class SpokenTestActivity extends BaseActivity3 {

    /**
     * 练习本列表的Fragment
     */
    private SpokenTestListFragment testListFragment;
    /**
     * 练习本目录的Fragment
     */
    private SpokenCatalogFragment catalogFragment;
    /**
     * 加载提示框
     */
    private LoadingDataTipsView loadingTipsView;
    /**
     * 评测提示框
     */
    private EvaluatorTipsDialog evaluatorTipsDialog;
    /**
     * 书籍ID
     */
    private Long bookId;
    /**
     * Holds only STATE_LIST or STATE_CATALOG, and the move methods set it before their
     * transactions.
     */
    private int currentState = STATE_LIST;
    private static final int STATE_LIST = 1;
    private static final int STATE_CATALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The only unregister is in releaseResources, which runs in onDestroy.
        EventBus.register(this);
        setContentView(R.layout.activity_spoken_test);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Loading shows before the first request; after a failure, tapping the tips view shows
        // loading again and repeats the request.
        loadingTipsView.showLoading();
        loadingTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingTipsView.showLoading();
                loadSpokenData();
            }
        });
        loadSpokenData();
        testListFragment.setOperateCallback(new SpokenTestListFragment.TestListOperateCallback() {
            @Override
            public void viewCatalog() {
                moveToCatalogFragment();
            }
        });
        catalogFragment.setOperateCallback(new SpokenCatalogFragment.CatalogOperateCallback() {
            @Override
            public void goBack() {
                moveTestListFragment();
            }

            @Override
            public void viewClickSection(CatalogDTO section) {
                // Playback of the old section is paused before the list switches to the chosen
                // section, so its audio does not keep playing.
                AudioPlayerManager.getInstance(SpokenTestActivity.this).pausePlay();
                moveTestListFragment();
                testListFragment.renderSectionSpokenTestList(section);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the catalog only returns to the list; from the list it leaves the activity.
        if (currentState == STATE_CATALOG) {
            moveTestListFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs however the activity ends (back, finish or the system), and before super so the
        // fragments still hold the last position.
        releaseResources();
        super.onDestroy();
    }


    @Override
    protected void initView() {
        super.initView();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both fragments come from the layout, so the list starts visible and the catalog starts
        // hidden; commitAllowingStateLoss does not throw if the state was already saved.
        testListFragment = (SpokenTestListFragment) fragmentManager.findFragmentById(R.id.test_list_fragment);
        catalogFragment = (SpokenCatalogFragment) fragmentManager.findFragmentById(R.id.catalog_fragment);
        fragmentTransaction.hide(catalogFragment);
        fragmentTransaction.commitAllowingStateLoss();
        loadingTipsView = (LoadingDataTipsView) findViewById(R.id.view_loading);
        evaluatorTipsDialog = new EvaluatorTipsDialog(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // With no "bookId" extra, the request is made for id 0.
        bookId = getIntent().getLongExtra("bookId", 0L);
        SpokenEvaluator.getInstance().init(this);
        // 提前创建数据管理单例
        SpokenDataManager.getInstance();

    }

    /**
     * Delivered through the EventBus registration in onCreate; the tips dialog shows once, because
     * SpokenDataManager keeps the flag that is set right after showing.
     */
    public void onEvent(SpokenEventMessage event) {
        if (!SpokenDataManager.getInstance().hasShownEvaluatorTips()) {
            evaluatorTipsDialog.show();
            SpokenDataManager.getInstance().setHasShownEvaluatorTips();
        }
    }

    public void moveToCatalogFragment() {
        // The position is stored while the list still holds the current open card; the catalog is
        // added to frame_layout on first use and only shown after that.
        saveLastPosition();
        currentState = STATE_CATALOG;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
        if (!catalogFragment.isAdded()) {
            transaction.hide(testListFragment).add(R.id.frame_layout, catalogFragment).commitAllowingStateLoss();
        } else {
            transaction.hide(testListFragment).show(catalogFragment).commitAllowingStateLoss();
        }
    }

    public void moveTestListFragment() {
        currentState = STATE_LIST;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
        if (!testListFragment.isAdded()) {
            transaction.hide(catalogFragment).add(R.id.frame_layout, testListFragment).commitAllowingStateLoss();
        } else {
            transaction.hide(catalogFragment).show(testListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 加载开口笔试数据
     */
    private void loadSpokenData() {
        SpokenDataManager.getInstance().getSpoken(bookId, new INetDataHandler<SpokenDTO>() {

            @Override
            public void bizSuccess(SpokenDTO spokenDTO) {
                // Views are touched only while isActive is set. Data with no chapters, or with no
                // last section to restore, shows the no-resource tips instead of a list.
                if (isActive) {
                    loadingTipsView.hide();
                    if (spokenDTO == null ||
                            ListUtils.isEmpty(spokenDTO.getChapters())) {
                        testListFragment.showNoResourceTips();
                    } else {
                        CatalogDTO firstValidSpokenSection = SpokenDataManager.getInstance().getLastSpokenSection();
                        // The catalog is refreshed first, so highLightSection searches the new
                        // rows when it looks for the section's index.
                        catalogFragment.refreshCatalog();
                        if (firstValidSpokenSection != null) {
                            testListFragment.renderSectionSpokenTestList(firstValidSpokenSection);
                            catalogFragment.highLightSection(firstValidSpokenSection);
                        } else {
                            testListFragment.showNoResourceTips();
                        }
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<SpokenDTO> rpcResult, NetResponse<SpokenDTO> netResponse) {
                // The error view appears only if no data is held at all, so earlier loaded data
                // stays on screen after a later failure.
                SpokenDTO spokenDto = SpokenDataManager.getInstance().getSpokenDto();
                if (spokenDto == null && isActive) {
                    loadingTipsView.showError();
                }
                return false;
            }
        });
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        EventBus.unregister(this);
        // Must run before SpokenDataManager.release, because saveLastPosition reads the data
        // manager's DTO and saves through it.
        saveLastPosition();
        SpokenDataManager.getInstance().release();
        AudioPlayerManager.getInstance(this).release();
        SpokenEvaluator.getInstance().release();
    }

    private void saveLastPosition() {
        if (SpokenDataManager.getInstance().getSpokenDto() != null) {
            // With nothing highlighted, the position is stored under section id 0. The card index
            // is never negative, because getCurOpenCardIndex clamps it to 0.
            Long sectionId = 0L;
            if (catalogFragment.getHighLightSection() != null) {
                sectionId = catalogFragment.getHighLightSection().getId();
            }
            SpokenDataManager.getInstance().saveLastSpokenSectionId(sectionId);
            SpokenDataManager.getInstance().saveLastSpokenItemPosition(sectionId, testListFragment.getCurOpenCardIndex());
        }
    }
}
