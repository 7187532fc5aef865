/*
 * Lists the lessons of one category in the order given by the "orderBy" argument. Lessons are
 * loaded a page at a time through LessonService.searchLessons and appended to the adapter. The
 * first load starts once, either from initData when this is already the shown page or from
 * setUserVisibleHint when the pager later shows it. After that, scrolling to the end and tapping a
 * network-error tip both go through loadNextPage. The loading, hasMore and pageNo fields decide
 * whether and which page to request.
 */
package com.valrevio.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.mediator.TabSelectionChecker;
import com.valrevio.search.R;
import com.valrevio.search.view.SearchResultEmptyView;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.lesson.view.RecommendLessonItem;
import com.yt.ytdeep.client.dto.CatDTO;
import com.yt.ytdeep.client.dto.LessonDTO;

import java.util.List;

/**
 * The lessons of a category (argument "catDTO") in the order "orderBy" names ("hot": most viewed
 * first, the pager's page 0; "new": newest first, page 1), a page at a time as the user scrolls
 * down (LessonService.searchLessons). A page of LessonResultListActivity's pager: it loads once it
 * is the page shown, as the selection checker tells. A picked lesson opens its page.
 */
public class LessonResultFragment extends BaseFragment {

    /**
     * Also decides when paging ends: a page shorter than 20 means no more pages.
     */
    private static final int PAGE_SIZE = 20;
    private static final String ORDER_NEW = "new";

    private ListView listView;
    private LoadingDataTipsView loadingTips;
    private SearchResultEmptyView emptyView;
    private LessonAdapter adapter;

    private TabSelectionChecker selectionChecker;
    private Long catId;
    private String orderBy;
    /**
     * The last page received, 0 before any, so the first request asks for page 1.
     */
    private int pageNo;
    private boolean loading;
    private boolean hasMore = true;
    /**
     * Set by start so the first load happens once. Scroll-triggered loads wait for it.
     */
    private boolean started;

    public void setSelectionChecker(TabSelectionChecker checker) {
        this.selectionChecker = checker;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.lv_result);
        loadingTips = (LoadingDataTipsView) rootView.findViewById(R.id.view_tip);
        emptyView = (SearchResultEmptyView) rootView.findViewById(R.id.view_empty);
        adapter = new LessonAdapter();
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the item count are ignored.
                if (position < adapter.getCount()) {
                    ContentNavigator.openLessonDetail(getActivity(), adapter.getItem(position).getId(), "search");
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires whenever the last row is visible. For example, with 20 rows, the first
                // visible at 14 and 6 visible, 14 + 6 >= 20 asks for the next page. Repeats are
                // stopped by the loading and hasMore checks.
                if (started && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only retries after a network error, not while a load is running.
                if (loadingTips.isNetworkError()) {
                    loadingTips.showLoading();
                    loadNextPage();
                }
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty tip opens the scan screen.
                ContentNavigator.openScan(getActivity());
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            orderBy = args.getString("orderBy");
            Object cat = args.getSerializable("catDTO");
            if (cat instanceof CatDTO) {
                catId = ((CatDTO) cat).getId();
            }
        }
        // A page shown at creation loads now. Other pages wait until the pager makes them visible.
        if (isShownPage()) {
            start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rootView is null before the views exist. In that case initData starts the load later,
        // and start ignores a second call.
        if (isVisibleToUser && rootView != null) {
            start();
        }
    }

    /**
     * Whether this is the page the pager shows: the selection checker knows, else the pager's hint.
     */
    private boolean isShownPage() {
        if (selectionChecker != null) {
            // "new" maps to pager page 1; any other value, null included, maps to page 0.
            return selectionChecker.isCurrentPage(ORDER_NEW.equals(orderBy) ? 1 : 0);
        }
        return getUserVisibleHint();
    }

    private void start() {
        if (started) {
            return;
        }
        started = true;
        loadingTips.showLoading();
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // pageNo advances only on success, so a failed request is retried for the same page.
        final int page = pageNo + 1;
        ServiceLocator.getInstance().getLessonService().searchLessons(null, catId, orderBy, page, PAGE_SIZE,
                new INetDataHandler<List<LessonDTO>>() {
                    @Override
                    public void bizSuccess(List<LessonDTO> lessons) {
                        // An answer that arrives after the views are gone is dropped.
                        if (rootView == null) {
                            return;
                        }
                        loading = false;
                        pageNo = page;
                        int count = lessons == null ? 0 : lessons.size();
                        // For example, 20 lessons means more may follow, while 13 lessons or a
                        // null answer end paging.
                        hasMore = count >= PAGE_SIZE;
                        if (count > 0) {
                            adapter.appendItems(lessons);
                        }
                        loadingTips.hide();
                        if (adapter.getCount() == 0) {
                            // A category without lessons yet: more is to come.
                            emptyView.showLookForwardTip();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<LessonDTO>> result, NetResponse<List<LessonDTO>> response) {
                        if (rootView == null) {
                            // Once the views are gone, this returns true and shows nothing.
                            return true;
                        }
                        loading = false;
                        // The error tip appears only when nothing is listed. With rows already
                        // shown, a failure leaves them, and a later scroll tries again.
                        if (adapter.getCount() == 0) {
                            loadingTips.showError();
                        }
                        return false;
                    }
                });
    }

    /**
     * Each row is a RecommendLessonItem rendered from the lesson at its position.
     */
    private static class LessonAdapter extends BaseItemAdapter<LessonDTO> {

        @Override
        protected View createItemView(Context context) {
            return new RecommendLessonItem(context);
        }

        @Override
        protected void bindItemView(int position, View view) {
            ((RecommendLessonItem) view).render(getItem(position));
        }
    }
}
