package com.valrevio.zzm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.recommend.view.RecommendBookItemView;
import com.valrevio.zzm.navigation.BookNavigator;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A grid of books: those a module or a screen hands over, and the books of a category after them.
 * Its arguments (the list screen's extras):
 * <ul>
 * <li>"bookDTOs" the books to show; "ids" book ids or ISBNs joined with "," to fetch instead
 * (BookService.queryByIds);</li>
 * <li>"catId" a category whose books follow, a page at a time as the user scrolls down
 * (BookService.searchBooksByName);</li>
 * <li>"type_list" the tab: 0 the books as recommended, 1 the newest first;</li>
 * <li>"isClickRead" the books open their tap-to-read page rather than their detail page;
 * "showBuyState" (default true) each book shows its price; "isRecommend" the books are a
 * recommendation, a pick is logged as such; "srcChannel" where the user came from.</li>
 * </ul>
 */
public class BookListFragment extends BaseFragment {

    private static final int PAGE_SIZE = 20;
    private static final int TAB_NEWEST = 1;

    private GridView gridView;
    private LoadingDataTipsView loadingTips;
    private BookAdapter adapter;

    private List<BookDTO> givenBooks = new ArrayList<BookDTO>();
    private String ids;
    private Long catId;
    private int tab;
    private boolean clickRead;
    private boolean showBuyState = true;
    private boolean recommend;
    private String srcChannel;

    private final Set<Long> shownIds = new HashSet<Long>();
    private int pageNo;
    private boolean loading;
    private boolean hasMore;

    public static BookListFragment newInstance(Bundle params) {
        BookListFragment fragment = new BookListFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        Object books = args.getSerializable("bookDTOs");
        if (books instanceof List) {
            for (Object book : (List<Object>) books) {
                if (book instanceof BookDTO) {
                    givenBooks.add((BookDTO) book);
                }
            }
        }
        ids = args.getString("ids");
        if (args.containsKey("catId")) {
            catId = args.getLong("catId");
        }
        tab = args.getInt("type_list", 0);
        clickRead = args.getBoolean("isClickRead", false);
        showBuyState = args.getBoolean("showBuyState", true);
        recommend = args.getBoolean("isRecommend", false);
        srcChannel = args.getString("srcChannel");
    }

    @Override
    protected void initView() {
        gridView = (GridView) rootView.findViewById(R.id.gv_books);
        loadingTips = (LoadingDataTipsView) rootView.findViewById(R.id.view_tip);
        adapter = new BookAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < adapter.getCount()) {
                    openBook(adapter.getItem(position));
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingTips.isNetworkError()) {
                    load();
                }
            }
        });
    }

    @Override
    protected void initData() {
        load();
    }

    private void load() {
        adapter.clear();
        shownIds.clear();
        pageNo = 0;
        loading = false;
        hasMore = catId != null;
        if (!TextUtils.isEmpty(ids)) {
            loadingTips.showLoading();
            BookService bookService = BeanManager.getBean(BookService.class);
            bookService.queryByIds(ids, new INetDataHandler<List<BookDTO>>() {
                @Override
                public void bizSuccess(List<BookDTO> books) {
                    if (rootView == null) {
                        return;
                    }
                    showGiven(books);
                }

                @Override
                public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                    if (rootView == null) {
                        return true;
                    }
                    loadingTips.showError();
                    return false;
                }
            });
        } else {
            showGiven(givenBooks);
        }
    }

    /**
     * Shows the books handed over, in the tab's order, then goes on with the category (if any).
     */
    private void showGiven(List<BookDTO> books) {
        List<BookDTO> ordered = books == null ? new ArrayList<BookDTO>() : new ArrayList<BookDTO>(books);
        if (tab == TAB_NEWEST) {
            Collections.sort(ordered, new Comparator<BookDTO>() {
                @Override
                public int compare(BookDTO a, BookDTO b) {
                    long idA = a.getId() == null ? 0L : a.getId();
                    long idB = b.getId() == null ? 0L : b.getId();
                    return idA < idB ? 1 : (idA == idB ? 0 : -1);
                }
            });
        }
        append(ordered);
        if (hasMore) {
            if (adapter.getCount() == 0) {
                loadingTips.showLoading();
            }
            loadNextPage();
        } else {
            renderState();
        }
    }

    private void loadNextPage() {
        if (loading || !hasMore || catId == null) {
            return;
        }
        loading = true;
        final int page = pageNo + 1;
        BookService bookService = BeanManager.getBean(BookService.class);
        bookService.searchBooksByName(null, tab == TAB_NEWEST ? "id" : "recommend", catId, page, PAGE_SIZE,
                new INetDataHandler<List<BookDTO>>() {
                    @Override
                    public void bizSuccess(List<BookDTO> books) {
                        if (rootView == null) {
                            return;
                        }
                        loading = false;
                        pageNo = page;
                        hasMore = books != null && books.size() >= PAGE_SIZE;
                        append(books);
                        renderState();
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                        if (rootView == null) {
                            return true;
                        }
                        loading = false;
                        if (adapter.getCount() == 0) {
                            loadingTips.showError();
                        }
                        return false;
                    }
                });
    }

    /**
     * Adds the books not shown yet.
     */
    private void append(List<BookDTO> books) {
        if (books == null) {
            return;
        }
        List<BookDTO> fresh = new ArrayList<BookDTO>();
        for (BookDTO book : books) {
            if (book != null && (book.getId() == null || shownIds.add(book.getId()))) {
                fresh.add(book);
            }
        }
        adapter.appendItems(fresh);
    }

    private void renderState() {
        if (adapter.getCount() == 0) {
            loadingTips.renderEmpty(recommend ? R.string.book_recommend_empty : R.string.empty_panel);
        } else {
            loadingTips.hide();
        }
    }

    private void openBook(BookDTO book) {
        if (recommend) {
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_BOOKDETAIL3_RECOMMEND, book.getId(),
                    book.getName());
        }
        if (clickRead) {
            BookNavigator.toClickReadActivity(getActivity(), book.getId(), null, srcChannel);
        } else {
            BookNavigator.toBookDetailActivity(getActivity(), book, false, srcChannel);
        }
    }

    private class BookAdapter extends BaseItemAdapter<BookDTO> {

        @Override
        protected View createItemView(Context context) {
            return new RecommendBookItemView(context);
        }

        @Override
        protected void bindItemView(int position, View view) {
            ((RecommendBookItemView) view).render(getItem(position), clickRead, showBuyState);
        }
    }
}
