/*
 * Loads ranking lists for a tabbed pager. When the pager delegate asks for data, the current tab
 * index is sent to ChartsService and a loading indicator is shown. A handler remembers that index
 * and stores the returned list under it in tabModel, then refreshes the pager. Results are applied
 * only while the activity is still active.
 */
package com.valrevio.kdtk.activity;

import android.os.Bundle;

import com.yt.ytdeep.client.dto.ChartsDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.ChartsService;
import com.valrevio.kdtk.view.TabPagerView;

import java.util.List;

/**
 * 类RankingActivity.java的实现描述：排行榜的Activity
 */
public class RankingActivity extends TabPagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TabPagerView.TabPagerDelegate createPagerListener() {
        return new TabPagerView.TabPagerDelegate() {

            @Override
            public void reqObtainData() {
                // The index of the page shown right now is used as the ranking query.
                int tabIndex = tabPagerView.getViewPager().getCurrentItem();
                loadUserExercises(tabIndex);
            }
        };
    }

    private void loadUserExercises(int tabIndex) {
        showLoading();
        ChartsService chartsService = (ChartsService) BeanManager.getBean(ChartsService.class);
        // The index is passed to the handler too, so the reply is stored for the tab that asked
        // even if the user has swiped on.
        chartsService.rankinglist(tabIndex, new RankingDataHandler(tabIndex));
    }

    class RankingDataHandler implements INetDataHandler<List<ChartsDTO>> {

        int tabIndex;

        public RankingDataHandler(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void bizSuccess(List<ChartsDTO> t) {
            // A reply that arrives after the activity is inactive is dropped, so views that may be
            // gone are not touched.
            if (RankingActivity.this.isActive) {
                // The list is stored and the pager refreshed only when hideLoading returns true.
                if (hideLoading()) {
                    tabModel.setTabDataList(tabIndex, t);
                    tabPagerView.refreshView();
                }
            }
        }

        @Override
        public boolean bizFail(RPCResult<List<ChartsDTO>> result, NetResponse<List<ChartsDTO>> response) {
            if (RankingActivity.this.isActive) {
                hideLoading();
            }
            // Returns false for every failure, after hiding the indicator.
            return false;
        }
    };
}
