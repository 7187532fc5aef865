/*
 * Lists books from searchBooksByName a page at a time, either the books of a category (catId, read
 * from the "catDTO" argument, plus orderType) or the books matching a keyword. restart() resets
 * paging, raises searchGeneration and asks for the first page; after that, scrolling to the last
 * row calls loadNextPage() for page pageNo + 1. The loading and hasMore flags stop duplicate or
 * useless requests, and replies from an older generation, or arriving when rootView is null, are
 * dropped. A category page loads its first page once, guarded by started: from initData() when
 * loadOnStart is set or the page is visible, or later from setUserVisibleHint().
 */
package com.valrevio.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.search.R;
import com.valrevio.search.SearchResultPage;
import com.valrevio.search.view.SearchResultEmptyView;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.CatDTO;
import com.yt.ytdeep.client.dto.LessonDTO;

import java.util.List;

/**
 * Books from the server's book search (BookService.searchBooksByName), a page at a time as the user
 * scrolls down. Its arguments say what it lists: "catDTO" the books of a category, in the order
 * "orderType" names ("recommend", "id" for the newest first); without a category the books whose
 * name holds the text given to search(). "searchActionType" is the action logged for each search.
 * <p>
 * A page that waits to be shown (setLoadOnStart(false), as the pages of a pager) loads its category
 * only once it is the page the user sees.
 */
public class SearchResultFragment extends BaseFragment implements SearchResultPage {

    /**
     * Told which book or lesson the user picked.
     */
    public interface SearchResultListener {
        void onBookClick(BookDTO book);

        void onLessonClick(LessonDTO lesson);
    }

    /**
     * Also ends paging: a page that returns fewer than 20 books sets hasMore to false.
     */
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private LoadingDataTipsView loadingTips;
    private SearchResultEmptyView emptyView;
    private BookItemAdapter adapter;

    private SearchResultListener resultListener;
    /**
     * Stays true unless the owner calls setLoadOnStart(false), which a pager does for pages not
     * yet shown.
     */
    private boolean loadOnStart = true;

    private String keyword;
    /**
     * When set, the category overrides the keyword: no text is sent with the request and searches
     * are not logged.
     */
    private Long catId;
    private String orderType;
    private Integer searchActionType;
    /**
     * The last page that loaded successfully; it is 0 after restart(), so the first request asks
     * for page 1.
     */
    private int pageNo;
    /**
     * True while a page request is in flight, so repeated onScroll calls do not send it twice.
     */
    private boolean loading;
    private boolean hasMore;
    /**
     * Whether the category's first page was asked for.
     */
    private boolean started;
    /**
     * Counts the searches; answers to an earlier one are dropped.
     */
    private int searchGeneration;

    @Override
    public void setResultListener(SearchResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * false: the category is loaded once the page is shown rather than when it is made.
     */
    public void setLoadOnStart(boolean loadOnStart) {
        this.loadOnStart = loadOnStart;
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
        adapter = new BookItemAdapter();
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
        loadingTips.hide();
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultListener != null && position < adapter.getCount()) {
                    resultListener.onBookClick(adapter.getItem(position));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen: with 20 rows, 14 as the first visible and
                // 6 visible, 14 + 6 >= 20 asks for page 2. An empty list never triggers this,
                // because restart() loads the first page itself.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingTips.isNetworkError()) {
                    restart();
                }
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNavigator.openScan(getActivity());
            }
        });
    }

    @Override
    protected void initData() {
        // The arguments are read only here, so a search() call made before the view exists just
        // stores the keyword.
        Bundle args = getArguments();
        if (args != null) {
            orderType = args.getString("orderType");
            if (args.containsKey("searchActionType")) {
                searchActionType = args.getInt("searchActionType");
            }
            Object cat = args.getSerializable("catDTO");
            if (cat instanceof CatDTO) {
                catId = ((CatDTO) cat).getId();
            }
        }
        if (catId != null) {
            // getUserVisibleHint() covers a page that was already visible when its view was built.
            if (loadOnStart || getUserVisibleHint()) {
                startCategory();
            }
        } else if (!TextUtils.isEmpty(keyword)) {
            restart();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; in that case initData() decides instead.
        if (isVisibleToUser && rootView != null && catId != null) {
            startCategory();
        }
    }

    private void startCategory() {
        // started never goes back to false, so showing the page again does not reload it; a retry
        // or search() still calls restart() directly.
        if (!started) {
            started = true;
            restart();
        }
    }

    @Override
    public void search(String text) {
        keyword = text == null ? null : text.trim();
        if (rootView == null) {
            // Searched once the page is made (initData).
            return;
        }
        // Only keyword searches are logged.
        if (catId == null && !TextUtils.isEmpty(keyword) && searchActionType != null) {
            EventTracker.getInstance().trackEvent(searchActionType, (Long) null, keyword);
        }
        restart();
    }

    @Override
    public void clearResults() {
        keyword = null;
        if (rootView != null) {
            restart();
        }
    }

    private void restart() {
        // Raising the generation voids any pending reply, and clearing loading lets the new first
        // request go out even while the old one is still in flight.
        searchGeneration++;
        loading = false;
        pageNo = 0;
        adapter.clear();
        emptyView.setVisibility(View.GONE);
        // With no category and no text there is nothing to list, so hasMore is turned off as well.
        if (catId == null && TextUtils.isEmpty(keyword)) {
            hasMore = false;
            loadingTips.hide();
            return;
        }
        hasMore = true;
        loadingTips.showLoading();
        loadNextPage();
    }

    private void loadNextPage() {
        // Also stops paging once a short page has arrived, and for a keyword search that was
        // cleared.
        if (loading || !hasMore || (catId == null && TextUtils.isEmpty(keyword))) {
            return;
        }
        loading = true;
        final int generation = searchGeneration;
        // pageNo moves forward only on success, so a failed page is requested again on the next
        // scroll to the end.
        final int page = pageNo + 1;
        BookService bookService = BeanManager.getBean(BookService.class);
        // The keyword is sent only when there is no category; orderType and catId are passed as
        // they are.
        bookService.searchBooksByName(catId == null ? keyword : null, orderType, catId, page, PAGE_SIZE,
                new INetDataHandler<List<BookDTO>>() {
                    @Override
                    public void bizSuccess(List<BookDTO> books) {
                        if (generation != searchGeneration || rootView == null) {
                            return;
                        }
                        loading = false;
                        pageNo = page;
                        int count = books == null ? 0 : books.size();
                        // For example, 20 books keep paging on, 7 books end it, and a null list
                        // counts as 0 and ends it.
                        hasMore = count >= PAGE_SIZE;
                        if (count > 0) {
                            adapter.appendItems(books);
                        }
                        loadingTips.hide();
                        // The empty view depends on the total row count, so an empty later page
                        // leaves the rows already loaded in place.
                        if (adapter.getCount() == 0) {
                            showEmpty();
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                        if (generation != searchGeneration || rootView == null) {
                            return true;
                        }
                        loading = false;
                        // The error tip replaces only an empty list; when a later page fails, the
                        // rows stay and loading is cleared, so the next scroll tries again.
                        if (adapter.getCount() == 0) {
                            loadingTips.showError();
                        }
                        return false;
                    }
                });
    }

    /**
     * A search that finds nothing suggests scanning the book's code; a category without books yet
     * says more is to come.
     */
    private void showEmpty() {
        // Only a category switches the empty view to its look-forward tip; a keyword search shows
        // the view without changing it.
        if (catId != null) {
            emptyView.showLookForwardTip();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private class BookItemAdapter extends BaseItemAdapter<BookDTO> {

        @Override
        protected View createItemView(Context context) {
            return View.inflate(context, R.layout.view_book_list_item, null);
        }

        @Override
        protected void bindItemView(int position, View view) {
            BookDTO book = getItem(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(book.getName());
            // Author and publisher are joined with two spaces, and an empty part is skipped: "A"
            // and "P" give "A  P", while an author alone gives "A".
            StringBuilder by = new StringBuilder();
            if (!TextUtils.isEmpty(book.getAuthor())) {
                by.append(book.getAuthor());
            }
            if (!TextUtils.isEmpty(book.getPublisher())) {
                if (by.length() > 0) {
                    by.append("  ");
                }
                by.append(book.getPublisher());
            }
            ((TextView) view.findViewById(R.id.tv_author)).setText(by);
            // The default cover drawable is passed for both image slots of the loader.
            ImageLoader.loadImage(view.getContext(), book.getThumbnails(), R.drawable.icon_book_cover_default,
                    R.drawable.icon_book_cover_default, (ImageView) view.findViewById(R.id.iv_cover));
        }
    }
}
