/*
 * Pages books into a ListView through BookItemAdapter, driven by the scroll listener, initData and
 * search(). restart() starts each list afresh: it bumps searchGeneration, clears the adapter and
 * asks for page 1 through loadNextPage(). loadNextPage() then fetches one page at a time while the
 * bottom row is in view. The fields pageNo, loading, hasMore and searchGeneration are shared
 * between restart(), loadNextPage() and the network callbacks. If search() is called before the
 * view exists, the text is only stored, and initData() uses it later.
 */
package com.valrevio.zzm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.CatDTO;

import java.util.List;

/**
 * A list of books from the server's book search (BookService.searchBooksByName), a page at a
 * time as the user scrolls down. What it searches comes from its arguments: "catDTO" lists the
 * books of a category, in the order "orderType" names ("recommend", "id" for the newest first);
 * "books" lists the books given; otherwise the list follows search() (searchActionType 17, the
 * add-book search), with the search text marked in the names unless setSearchHighLight(false).
 */
public class BookListFragment2 extends BaseFragment {

    public interface BookItemClickListener {
        void onItemClick(BookDTO book);
    }

    /**
     * Told how many books the first page brought.
     */
    public interface LoadFirstPageListener {
        /**
         * Called only when page 1 succeeds, never on failure; the count is that page's raw size, 0
         * when the server sent null.
         */
        void onLoadComplete(int loadDataCount);
    }

    /**
     * Used both as the request size and as the end test: a page shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * ARGB colour of the search text marked by markKeyword().
     */
    private static final int HIGHLIGHT_COLOR = 0xFF43A8FB;

    private ListView listView;
    private LoadingDataTipsView loadingTips;
    private BookItemAdapter adapter;

    private BookItemClickListener delegate;
    private LoadFirstPageListener firstPageListener;
    private boolean searchHighLight = true;

    private String keyword;
    /**
     * Set only from the "catDTO" argument; while it is non-null, keyword is not sent to the
     * server.
     */
    private Long catId;
    private String orderType;
    /**
     * Last page loaded successfully; 0 before any.
     */
    private int pageNo;
    /**
     * Blocks a second request while one is pending, since onScroll fires many times at the bottom.
     */
    private boolean loading;
    /**
     * Starts false, so a list of given books never fetches from the server.
     */
    private boolean hasMore;
    /**
     * Counts the searches; answers to an earlier one are dropped.
     */
    private int searchGeneration;

    public void setDelegate(BookItemClickListener delegate) {
        this.delegate = delegate;
    }

    public void setSearchHighLight(boolean searchHighLight) {
        this.searchHighLight = searchHighLight;
    }

    public void setOnLoadFirstPageCompleteListener(LoadFirstPageListener listener) {
        this.firstPageListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_list2;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.list_books);
        loadingTips = (LoadingDataTipsView) rootView.findViewById(R.id.view_tip);
        adapter = new BookItemAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips positions past the adapter's items.
                if (delegate != null && position < adapter.getCount()) {
                    delegate.onItemClick(adapter.getItem(position));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with 20 rows, first visible 12 and 8 visible, 12 + 8 >= 20 asks for
                // page 2; the guards in loadNextPage() stop repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the tip do nothing unless it shows a network error.
                if (loadingTips.isNetworkError()) {
                    restart();
                }
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            orderType = args.getString("orderType");
            Object cat = args.getSerializable("catDTO");
            if (cat instanceof CatDTO) {
                catId = ((CatDTO) cat).getId();
            }
            Object books = args.getSerializable("books");
            if (books instanceof List) {
                // The books to choose from are given (BookNavigator.toBookResultListActivity).
                adapter.appendItems((List<BookDTO>) books);
                return;
            }
        }
        // A category list loads at once; a search waits for its text.
        if (catId != null) {
            restart();
        } else if (!TextUtils.isEmpty(keyword)) {
            restart();
        }
    }

    /**
     * Shows the books whose name holds the text; empty text empties the list.
     */
    public void search(String text) {
        // Blank text such as "  " trims to "", which restart() treats as no search.
        keyword = text == null ? null : text.trim();
        if (rootView == null) {
            // Searched once the page is made (initData).
            return;
        }
        restart();
    }

    private void restart() {
        // Any pending answer now holds an old generation and is dropped; resetting loading lets
        // the new request start without waiting for it.
        searchGeneration++;
        loading = false;
        pageNo = 0;
        adapter.clear();
        adapter.notifyDataSetChanged();
        // With neither a category nor text, the list stays empty and no request is sent.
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
        if (loading || !hasMore || (catId == null && TextUtils.isEmpty(keyword))) {
            return;
        }
        loading = true;
        final int generation = searchGeneration;
        // pageNo advances only on success, so after a failure the next scroll asks for the same
        // page again.
        final int page = pageNo + 1;
        BookService bookService = BeanManager.getBean(BookService.class);
        bookService.searchBooksByName(catId == null ? keyword : null, orderType, catId, page, PAGE_SIZE,
                new INetDataHandler<List<BookDTO>>() {
                    @Override
                    public void bizSuccess(List<BookDTO> books) {
                        // A stale answer leaves loading alone, because restart() already reset it
                        // for the newer search.
                        if (generation != searchGeneration || rootView == null) {
                            return;
                        }
                        loading = false;
                        pageNo = page;
                        int count = books == null ? 0 : books.size();
                        // For example, 20 books leaves paging on, while 7 books or a null list
                        // ends it.
                        hasMore = count >= PAGE_SIZE;
                        if (count > 0) {
                            adapter.appendItems(books);
                        }
                        // The empty tip shows only if nothing is in the list at all, not merely
                        // when a later page is empty.
                        if (adapter.getCount() == 0) {
                            loadingTips.renderEmpty(R.string.search_book_empty);
                        } else {
                            loadingTips.hide();
                        }
                        if (page == 1 && firstPageListener != null) {
                            firstPageListener.onLoadComplete(count);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                        if (generation != searchGeneration || rootView == null) {
                            return true;
                        }
                        loading = false;
                        // When a later page fails, the books already shown stay and hasMore is
                        // unchanged, so scrolling tries again.
                        if (adapter.getCount() == 0) {
                            loadingTips.showError();
                        }
                        return false;
                    }
                });
    }

    /**
     * Marks every match of keyword, ignoring case. For example, name "Java java" with keyword
     * "JAVA" gets spans 0–4 and 5–9. A null name gives "", and the plain name is returned when
     * marking is off or there is no text.
     */
    private CharSequence markKeyword(String name) {
        if (name == null) {
            return "";
        }
        if (!searchHighLight || TextUtils.isEmpty(keyword)) {
            return name;
        }
        SpannableString marked = new SpannableString(name);
        String lowerName = name.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int from = lowerName.indexOf(lowerKeyword);
        while (from >= 0) {
            marked.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), from, from + lowerKeyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after the match, so matches never overlap: "aaa" with "aa" marks
            // only 0–2.
            from = lowerName.indexOf(lowerKeyword, from + lowerKeyword.length());
        }
        return marked;
    }

    /**
     * Rows come from view_book_list_item; item storage (appendItems, clear, getItem) comes from
     * BaseItemAdapter.
     */
    private class BookItemAdapter extends BaseItemAdapter<BookDTO> {

        @Override
        protected View createItemView(Context context) {
            return View.inflate(context, R.layout.view_book_list_item, null);
        }

        @Override
        protected void bindItemView(int position, View view) {
            BookDTO book = getItem(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(markKeyword(book.getName()));
            // Author and publisher are joined by two spaces; either one alone has no separator,
            // and neither leaves the line empty.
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
            // The same default cover drawable is passed for both of ImageLoader's fallback images.
            ImageLoader.loadImage(view.getContext(), book.getThumbnails(), R.drawable.icon_book_cover_default,
                    R.drawable.icon_book_cover_default, (ImageView) view.findViewById(R.id.iv_cover));
        }
    }
}
