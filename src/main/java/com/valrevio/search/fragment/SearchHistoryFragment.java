/*
 * Runs one text search in two steps, lessons first and then books, and shows the first page of
 * each as a single list with the lesson rows ahead of the book rows. search() stores the trimmed
 * text; if the view does not exist yet, initData() starts the search later, and otherwise it logs
 * the search action and calls restart(). Each restart() raises searchGeneration, and every reply
 * compares the generation it captured, so replies to an older search, or replies that arrive when
 * rootView is null, change nothing. A failure in either step shows the error tip, and tapping that
 * tip when it reports a network error runs the whole search again.
 */
package com.valrevio.search.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.search.R;
import com.valrevio.search.SearchResultPage;
import com.valrevio.search.view.SearchResultEmptyView;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.lesson.view.RecommendLessonItem;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.LessonDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The general search of SearchActivity (opened from the lesson categories): the lessons whose
 * name holds the text (LessonService.searchLessons), then the books (BookService
 * .searchBooksByName), the first page of each. "searchActionType" is the action logged for each
 * search.
 */
public class SearchHistoryFragment extends BaseFragment implements SearchResultPage {

    /**
     * Both requests ask only for page 1 of this size, so at most 20 lessons and 20 books are
     * listed and no further pages are fetched.
     */
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private LoadingDataTipsView loadingTips;
    private SearchResultEmptyView emptyView;
    private ResultAdapter adapter;

    /**
     * Uses the listener interface declared in SearchResultFragment, so either page can report taps
     * to the same owner.
     */
    private SearchResultFragment.SearchResultListener resultListener;
    private String keyword;
    /**
     * Counts the searches; answers to an earlier one are dropped.
     */
    private int searchGeneration;

    @Override
    public void setResultListener(SearchResultFragment.SearchResultListener listener) {
        this.resultListener = listener;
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
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
        loadingTips.hide();
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap with no listener set, or a position beyond the adapter's rows, is ignored.
                if (resultListener == null || position >= adapter.getCount()) {
                    return;
                }
                Object item = adapter.getItem(position);
                // The adapter holds only LessonDTO and BookDTO items, so the item's type chooses
                // which callback hears about the tap.
                if (item instanceof LessonDTO) {
                    resultListener.onLessonClick((LessonDTO) item);
                } else if (item instanceof BookDTO) {
                    resultListener.onBookClick((BookDTO) item);
                }
            }
        });
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap restarts only while the tip reports a network error; taps during loading
                // do nothing.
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
        // Runs a keyword that search() stored before the view existed.
        if (!TextUtils.isEmpty(keyword)) {
            restart();
        }
    }

    @Override
    public void search(String text) {
        // Trimming makes text of only spaces count as empty, so restart() clears the list instead
        // of sending a request.
        keyword = text == null ? null : text.trim();
        if (rootView == null) {
            // Searched once the page is made (initData).
            return;
        }
        // Only a real search is logged, and only when the arguments carry an action; restarts from
        // clearResults(), initData() or retry are not logged.
        if (!TextUtils.isEmpty(keyword) && getArguments() != null && getArguments().containsKey("searchActionType")) {
            EventTracker.getInstance().trackEvent(getArguments().getInt("searchActionType"), (Long) null, keyword);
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
        // The generation is raised before the empty-text return, so clearing also voids a request
        // still in flight: with generation 3 pending, clearing makes it 4 and the late reply for 3
        // is ignored.
        final int generation = ++searchGeneration;
        adapter.clear();
        emptyView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(keyword)) {
            loadingTips.hide();
            return;
        }
        loadingTips.showLoading();
        // The text is captured so that the book step searches exactly what the lesson step
        // searched.
        final String text = keyword;
        ServiceLocator.getInstance().getLessonService().searchLessons(text, null, null, 1, PAGE_SIZE,
                new INetDataHandler<List<LessonDTO>>() {
                    @Override
                    public void bizSuccess(List<LessonDTO> lessons) {
                        // Books are requested only after the lessons succeed, so both lists are in
                        // hand when the rows are built.
                        if (generation == searchGeneration && rootView != null) {
                            searchBooks(generation, text, lessons);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<LessonDTO>> result, NetResponse<List<LessonDTO>> response) {
                        return failed(generation);
                    }
                });
    }

    private void searchBooks(final int generation, String text, final List<LessonDTO> lessons) {
        ServiceLocator.getInstance().getBookService().searchBooksByName(text, 1, PAGE_SIZE,
                new INetDataHandler<List<BookDTO>>() {
                    @Override
                    public void bizSuccess(List<BookDTO> books) {
                        if (generation != searchGeneration || rootView == null) {
                            return;
                        }
                        // Lessons come first, then books: 3 lessons and 20 books give 23 rows,
                        // with rows 0 to 2 being lessons.
                        List<Object> found = new ArrayList<Object>();
                        if (lessons != null) {
                            found.addAll(lessons);
                        }
                        if (books != null) {
                            found.addAll(books);
                        }
                        adapter.appendItems(found);
                        loadingTips.hide();
                        // The empty view appears only when both searches found nothing.
                        if (found.isEmpty()) {
                            emptyView.showLessonEmptyTip();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                        return failed(generation);
                    }
                });
    }

    /**
     * Returns true for a reply from an older search or one arriving with no view, without touching
     * the screen; otherwise it shows the error tip and returns false.
     */
    private boolean failed(int generation) {
        if (generation != searchGeneration || rootView == null) {
            return true;
        }
        loadingTips.showError();
        return false;
    }

    /**
     * Lesson rows (RecommendLessonItem) and book rows (cover, name, author and publisher).
     */
    private static class ResultAdapter extends BaseItemAdapter<Object> {

        /**
         * Two view types keep ListView from handing a lesson row to a book position, so the casts
         * in getView() hold for recycled views.
         */
        private static final int TYPE_LESSON = 0;
        private static final int TYPE_BOOK = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof LessonDTO ? TYPE_LESSON : TYPE_BOOK;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                Context context = parent.getContext();
                view = getItemViewType(position) == TYPE_LESSON ? new RecommendLessonItem(context)
                        : View.inflate(context, R.layout.view_book_list_item, null);
            }
            Object item = getItem(position);
            if (item instanceof LessonDTO) {
                ((RecommendLessonItem) view).render((LessonDTO) item);
            } else {
                BookDTO book = (BookDTO) item;
                ((TextView) view.findViewById(R.id.tv_name)).setText(book.getName());
                // Author and publisher are joined with two spaces, and an empty part is left out:
                // "A" and "P" give "A  P", while a publisher alone gives "P".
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
                // The same default cover drawable is passed for both image slots of the loader.
                ImageLoader.loadImage(view.getContext(), book.getThumbnails(), R.drawable.icon_book_cover_default,
                        R.drawable.icon_book_cover_default, (ImageView) view.findViewById(R.id.iv_cover));
            }
            return view;
        }
    }
}
