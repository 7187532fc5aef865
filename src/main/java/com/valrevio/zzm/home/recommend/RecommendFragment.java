/*
 * Shows the recommend tab's server modules as stacked book grids inside a scroll view. The
 * BaseFragment hooks set up the views and the retry tap. Then initData asks ModuleService for the
 * list and allows a cached answer, while a retry after a network error and refreshList ask without
 * the cache. The loading flag keeps one request in flight at a time. The loading tip covers only
 * an empty layout, so once modules are shown, a failed reload leaves them in place.
 */
package com.valrevio.zzm.home.recommend;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.ModuleService;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.recommend.view.BookRecommendView;
import com.yt.ytdeep.client.dto.ModuleDTO;

import java.util.List;

/**
 * The home screen's recommend tab: the server's recommendation modules (moduleservice list), each
 * a titled grid of books or click-read books. Reselecting the tab loads them again.
 */
public class RecommendFragment extends BaseFragment {

    private ScrollView scrollView;
    private LinearLayout moduleLayout;
    private LoadingDataTipsView loadingTips;
    /**
     * True from the start of a ModuleService request until either callback runs; loadModules calls
     * made meanwhile return at once.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initView() {
        renderTitle(getString(R.string.recommend));
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_recommend);
        moduleLayout = (LinearLayout) rootView.findViewById(R.id.layout_modules);
        loadingTips = (LoadingDataTipsView) rootView.findViewById(R.id.view_tip);
    }

    @Override
    protected void bindActions() {
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingTips.isNetworkError()) {
                    // Only a tip showing a network error retries, and the retry skips the cache;
                    // taps on the loading or empty tip do nothing.
                    loadModules(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        loadModules(true);
    }

    /**
     * Back to the top, and the modules loaded again from the server.
     */
    public void refreshList() {
        // Without rootView the views found in initView may not be set yet, so nothing is done.
        if (rootView == null) {
            return;
        }
        scrollView.smoothScrollTo(0, 0);
        loadModules(false);
    }

    private void loadModules(boolean useCache) {
        if (loading) {
            return;
        }
        loading = true;
        // The spinner shows only when no module is on screen; a reload over shown modules keeps
        // them visible until the answer arrives.
        if (moduleLayout.getChildCount() == 0) {
            loadingTips.showLoading();
        }
        BeanManager.<ModuleService>getBean(ModuleService.class).list(useCache, new INetDataHandler<List<ModuleDTO>>() {
            @Override
            public void bizSuccess(List<ModuleDTO> modules) {
                // Cleared before the rootView check, so an answer that arrives after the view is
                // gone still lets later loads run.
                loading = false;
                if (rootView == null) {
                    return;
                }
                renderModules(modules);
            }

            @Override
            public boolean bizFail(RPCResult<List<ModuleDTO>> result, NetResponse<List<ModuleDTO>> response) {
                // Cleared first for the same reason as in bizSuccess; the error tip is shown only
                // when no modules are drawn.
                loading = false;
                if (rootView != null && moduleLayout.getChildCount() == 0) {
                    loadingTips.showError();
                }
                return false;
            }
        });
    }

    private void renderModules(List<ModuleDTO> modules) {
        // Each answer replaces all module views, and a null list leaves the layout empty, which
        // shows the empty tip.
        moduleLayout.removeAllViews();
        if (modules != null) {
            for (ModuleDTO module : modules) {
                // Book and click-read modules are grids of books; a module without books shows nothing.
                if (module == null || module.getBooks() == null || module.getBooks().isEmpty()) {
                    continue;
                }
                // Only the book and click-read types are drawn. For example, a list of one book
                // module and one module of another type gives one grid.
                if (!ModuleDTO.MODULE_TYPE_BOOK.equals(module.getType())
                        && !ModuleDTO.MODULE_TYPE_CLICK_READ.equals(module.getType())) {
                    continue;
                }
                BookRecommendView moduleView = new BookRecommendView(getActivity());
                moduleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                moduleView.renderForRecommend(module);
                moduleLayout.addView(moduleView);
            }
        }
        // Empty both when the list was null or empty and when every module was skipped.
        if (moduleLayout.getChildCount() == 0) {
            loadingTips.renderEmpty(R.string.recommend_empty);
        } else {
            loadingTips.hide();
        }
    }
}
