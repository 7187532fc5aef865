/*
 * Titled grid of books for a recommendation module, showing at most columnCount times
 * maxDisplayLines items, with a "more" link when the list is longer. Either setModule with a ready
 * ModuleDTO, or bindBooks with a plain list that it wraps in a book-type module, feeds
 * renderModule. renderModule sets the title, the truncated adapter data and the link's visibility.
 * Tapping a book opens its detail or click-read page according to the module type and logs events,
 * while the link opens the full list. Both handlers depend on the module and books kept from the
 * last render.
 */
package com.valrevio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.ModuleDTO;
import com.valrevio.config.AppConfig;
import com.valrevio.kdtk.helper.ColumnCalculator;
import com.valrevio.kdtk.helper.ModuleParams;
import com.valrevio.kdtk.ui.CalHeightGridView;
import com.valrevio.kdtk.ui.adapter.BaseViewAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class BookRecommendView extends BaseLinearView implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Seed passed to ColumnCalculator; the actual column count is its result.
     */
    private static final int DEFAULT_COLUMNS = 3;
    private ModuleDTO module;
    private TextView titleView;
    private TextView moreView;
    private BookGridAdapter bookAdapter;
    private List<BookDTO> books;
    private CalHeightGridView gridView;
    /**
     * Rows shown before truncation; 2 until bindBooks sets another value.
     */
    private int maxDisplayLines;
    private int columnCount;
    private boolean showPrice;
    /**
     * When true, clicks log the recommend-tab events and the more link passes ModuleParams to the
     * book list.
     */
    private boolean fromRecommendTab;

    public BookRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookRecommendView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Defaults used by setModule, which never changes them.
        maxDisplayLines = 2;
        showPrice = true;
        inflate(context, R.layout.view_home_recommend_book, this);
        titleView = (TextView) findViewById(R.id.view_text);
        moreView = (TextView) findViewById(R.id.tv_more);
        gridView = (CalHeightGridView) findViewById(R.id.view_grid);
        bookAdapter = new BookGridAdapter();
        gridView.setAdapter(bookAdapter);
        gridView.setOnItemClickListener(this);
        moreView.setOnClickListener(this);
        // The same count sets the grid's columns and the display limit in getDisplayBooks.
        columnCount = new ColumnCalculator(DEFAULT_COLUMNS).getColumnCount();
        gridView.setNumColumns(columnCount);
    }

    public void setFromRecommendTab(boolean fromRecommendTab) {
        this.fromRecommendTab = fromRecommendTab;
    }

    public void setModule(ModuleDTO moduleDTO) {
        renderModule(moduleDTO);
        List<BookDTO> displayBooks = getDisplayBooks();
        // The height fix runs only when the app config asks for it, and only after the adapter
        // already holds the truncated list.
        if (AppConfig.shouldFixGridHeight()) {
            adjustGridHeight(displayBooks);
        }
    }

    public void bindBooks(List<BookDTO> bookDTOs, String name, int maxDisplayLine, boolean showPrice) {
        gridView.setPadding(0, 0, 0, 0);
        // books and maxDisplayLines must be stored before getOffsetHeightForBookDetail, which
        // measures the books that would be displayed.
        this.books = bookDTOs;
        this.maxDisplayLines = maxDisplayLine;
        this.showPrice = showPrice;
        int offsetHeight = getOffsetHeightForBookDetail();
        // A non-zero offset means no name wraps, so the grid computes its own height shortened by
        // that offset. A zero offset leaves the grid's earlier setting unchanged.
        if (offsetHeight != 0) {
            gridView.setCalSelf(true);
            gridView.setOffsetHeight(offsetHeight);
        }
        this.setVisibility(VISIBLE);
        // Wraps the list in a book-type module so that renderModule, the title and onItemClick
        // treat it like any other module.
        ModuleDTO moduleDTO = new ModuleDTO();
        moduleDTO.setName(name);
        moduleDTO.setBooks(bookDTOs);
        moduleDTO.setType(ModuleDTO.MODULE_TYPE_BOOK);
        renderModule(moduleDTO);
        moreView.setText(R.string.read_more);
        this.layoutContainer();
    }

    private void renderModule(ModuleDTO moduleDTO) {
        titleView.setText(moduleDTO.getName());
        // Replaces books with the module's list; the full list is kept for the more link, while
        // the adapter gets only the truncated one.
        books = moduleDTO.getBooks();
        this.module = moduleDTO;
        List<BookDTO> displayBooks = getDisplayBooks();
        bookAdapter.setData(displayBooks, false);
        bookAdapter.notifyDataSetChanged();
        // The link is hidden when everything fits. For example, with 3 columns and 2 lines, 6
        // books hide it and 7 or more show it.
        moreView.setVisibility(isAllBooksShown() ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_more) {
            if (module != null) {
                com.valrevio.kdtk.EventTracker.getInstance().trackEvent(EventDetailDTO.ACTION_CLICK_BOOKDETAIL3_RECOMMEND_MORE,
                        (Long) null, "");
                // Any module type other than click-read opens the list as ordinary books.
                boolean isClickRead = ModuleDTO.MODULE_TYPE_CLICK_READ.equals(module.getType());
                ModuleParams moduleParams = null;
                if (fromRecommendTab) {
                    // Module parameters are built only for the recommend tab; otherwise null is
                    // passed.
                    moduleParams = new ModuleParams(module, EventDetailDTO.ACTION_CLICK_RECOMMEND_MODULE.intValue(),
                            386);
                }
                // Passes the full books list, not the truncated display list.
                ContentNavigator.openBookList(getContext(), module.getName(), isClickRead, null, books, false,
                        "4.22.recommend", moduleParams);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (module != null) {
            // position indexes the truncated adapter data, which is a prefix of books.
            BookDTO bookDTO = bookAdapter.getItem(position);
            // Other module types navigate nowhere but still log the events below.
            if (ModuleDTO.MODULE_TYPE_BOOK.equals(module.getType())) {
                ContentNavigator.openBookDetail(getContext(), bookDTO, false, "4.22.recommend");
            } else if (ModuleDTO.MODULE_TYPE_CLICK_READ.equals(module.getType())) {
                ContentNavigator.openClickRead(getContext(), bookDTO.getId(), null, "4.22.recommend");
            }
            // Recommend-tab clicks log the book through ModuleParams.getResWithType and then the
            // module itself; other clicks log only the book.
            if (fromRecommendTab) {
                ModuleParams moduleParams = new ModuleParams(module, 0);
                com.valrevio.kdtk.EventTracker.getInstance().trackEvent(386,
                        moduleParams.getResWithType(bookDTO.getId()), moduleParams.getResWithType(bookDTO.getName()));
                com.valrevio.kdtk.EventTracker.getInstance().trackEvent(EventDetailDTO.ACTION_CLICK_RECOMMEND_MODULE, module.getId(),
                        module.getName());
            } else {
                com.valrevio.kdtk.EventTracker.getInstance().trackEvent(EventDetailDTO.ACTION_CLICK_BOOKDETAIL3_RECOMMEND, bookDTO.getId(),
                        bookDTO.getName());
            }
        }
    }

    private class BookGridAdapter extends BaseViewAdapter<BookDTO> {
        @Override
        protected View createView(Context context) {
            return new BookItemView(context);
        }

        /**
         * The flags are read at bind time, so cells follow the current module type and showPrice
         * setting.
         */
        @Override
        protected void bindView(int position, View view) {
            ((BookItemView) view).bind((BookDTO) getItem(position), isClickReadModule(), showPrice);
        }

    }

    /**
     * Returns a subList view of books, not a copy, and returns null when books is null.
     */
    private List<BookDTO> getDisplayBooks() {
        return isAllBooksShown() ? books : books.subList(0, columnCount * maxDisplayLines);
    }

    private boolean isAllBooksShown() {
        return books == null || books.size() <= columnCount * maxDisplayLines;
    }

    private boolean isClickReadModule() {
        return module != null && ModuleDTO.MODULE_TYPE_CLICK_READ.equals(module.getType());
    }

    /**
     * Rows round up: 4 books in 3 columns need 2 rows and wrap their content, while 1 to 3 books
     * get a fixed 198dp height. An empty or null list leaves the height unchanged.
     */
    private void adjustGridHeight(List<BookDTO> displayBooks) {
        if (CollectionUtils.isNotEmpty(displayBooks)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            int rows = (int) Math.ceil(displayBooks.size() * 1.0 / columnCount);
            params.height = rows > 1 ? LayoutParams.WRAP_CONTENT : DensityUtil.dp(198);
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Measures each name in a 10sp TextView 90dp wide and stops at the first one that takes more
     * than one line. Returns -10dp in pixels when none wrap (including when every name is empty),
     * and 0 when one wraps or no books are shown.
     */
    private int getOffsetHeightForBookDetail() {

        List<BookDTO> displayBooks = getDisplayBooks();
        if (CollectionUtils.isNotEmpty(displayBooks)) {
            int textWidth = DensityUtil.dp(90);
            TextView tv = new TextView(getContext());
            tv.setTextSize(10);
            boolean existMultiLine = false;
            for (BookDTO bookDTO : displayBooks) {
                if (!TextUtils.isEmpty(bookDTO.getName())) {
                    int lineCount = FragmentTags.measureLineCount(tv, bookDTO.getName(), textWidth);
                    if (lineCount > 1) {
                        existMultiLine = true;
                        break;
                    }
                }
            }
            if (existMultiLine) {
                return 0;
            } else {
                return DensityUtil.dp(-10);
            }
        }
        return 0;
    }

    /**
     * Makes the container wrap its content, with the title at the left and the link at the right,
     * each with 20dp outer padding; the link keeps its own left padding.
     */
    private void layoutContainer() {
        RelativeLayout llContainer = (RelativeLayout) findViewById(R.id.ll_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContainer.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        llContainer.setLayoutParams(params);

        int dp20 = DensityUtil.dp(20);
        int dp3 = DensityUtil.dp(3);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleView.setLayoutParams(textParams);
        titleView.setPadding(dp20, dp20, 0, DensityUtil.dp(12));

        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreView.setLayoutParams(moreParams);
        moreView.setPadding(moreView.getPaddingLeft(), dp20, dp20, dp3);
    }

}
