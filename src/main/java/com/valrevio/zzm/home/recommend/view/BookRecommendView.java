/*
 * Shows a titled grid of recommended books with a "more" link, filled in one of two ways.
 * renderForRecommend takes a module as given, and renderForBookDetail wraps a plain list and a
 * title into a book-type module. At most columnCount × maxDisplayLine books are shown, and the
 * more link appears only when the module holds more than that. A tap on a book opens a book detail
 * or a click-read screen depending on the module type. A tap on more opens a full list that gets
 * every book, not only the shown ones. The fields books, module, maxDisplayLine and showPrice are
 * shared state that the display limit and the grid adapter read.
 */
package com.valrevio.zzm.home.recommend.view;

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
import com.valrevio.compat.VersionUtils;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.grid.GridColumnCalculator;
import com.valrevio.kdtk.ui.CalHeightGridView;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class BookRecommendView extends BaseButtonView implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The default handed to GridColumnCalculator; the grid uses whatever count the calculator
     * returns.
     */
    private static final int DEFAULT_COLUMN_COUNT = 3;

    public BookRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookRecommendView(Context context) {
        super(context);
    }

    private TextView titleView;

    private TextView moreView;

    private CalHeightGridView gridView;

    private BookItemAdapter bookAdapter;

    //保留记录模块，以便可以直接跳转到更多界面
    private ModuleDTO module;

    private List<BookDTO> books;

    private int columnCount;

    //书籍详情中使用，由外部指定显示的行数
    private int maxDisplayLine;

    private boolean showPrice;

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // These defaults are set before any render, so renderForRecommend always uses 2 lines with
        // prices shown.
        maxDisplayLine = 2;
        showPrice = true;

        View.inflate(context, R.layout.view_home_recommend_book, this);
        titleView = (TextView) findViewById(R.id.view_text);
        moreView = (TextView) findViewById(R.id.tv_more);
        gridView = (CalHeightGridView) findViewById(R.id.view_grid);
        bookAdapter = new BookItemAdapter();
        gridView.setAdapter(bookAdapter);
        gridView.setOnItemClickListener(this);

        moreView.setOnClickListener(this);

        // The column count is computed once here and then used both for the grid and for the
        // display limit.
        columnCount = new GridColumnCalculator(DEFAULT_COLUMN_COUNT).calItemNum();
        gridView.setNumColumns(columnCount);
    }

    /**
     * Binds the module, then on API 24 and above fixes the grid height from the number of books
     * actually shown.
     */
    public void renderForRecommend(ModuleDTO module){
        bindModule(module);

        List<BookDTO> bookList = getDisplayBooks();

        //Android N(24)及以上调整高度
        if (VersionUtils.isN_24UP())
            adjustGridHeight(bookList);

    }




    /**
     * maxDisplayLine and books are assigned first because getOffsetHeightForBookDetail reads the
     * display limit before bindModule runs.
     */
    public void renderForBookDetail(List<BookDTO> bookList, String title,
                                    int maxDisplayLine, boolean showPrice) {
        this.books = bookList;
        this.maxDisplayLine = maxDisplayLine;
        this.showPrice = showPrice;

        //调整显示的行间距
        int offsetHeight = getOffsetHeightForBookDetail();
        // A zero offset means some shown title wraps onto two lines, so the grid keeps its normal
        // height. Otherwise the grid measures itself 10dp shorter.
        if (offsetHeight != 0) {
            gridView.setCalSelf(true);
            gridView.setOffsetHeight(offsetHeight);
        }
        setVisibility(View.VISIBLE);

        // The module built here is always of book type, so item taps go to book detail and more
        // opens the plain, non-tab list.
        ModuleDTO module = new ModuleDTO();
        module.setName(title);
        module.setBooks(bookList);
        module.setType(ModuleDTO.MODULE_TYPE_BOOK);
        bindModule(module);
        moreView.setText(R.string.read_more);

        layoutHeader();
    }

    /**
     * Sets the title, stores the module and its books, and gives only the shown slice to the
     * adapter. The more link is hidden when nothing was cut off.
     */
    private void bindModule(ModuleDTO module) {
        titleView.setText(module.getName());
        this.books = module.getBooks();
        this.module = module;

        List<BookDTO> bookList = getDisplayBooks();
        bookAdapter.appendItems(bookList, false);
        bookAdapter.notifyDataSetChanged();

        moreView.setVisibility(isAllBooksShown() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Before any render the module is null, so taps on more are ignored.
        if (v.getId() == R.id.tv_more && module != null) {
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_BOOKDETAIL3_RECOMMEND_MORE, null, "");

            // A click-read module opens the tab list; any other type opens the plain list. Both
            // receive the full books list.
            boolean isClickRead = ModuleDTO.MODULE_TYPE_CLICK_READ.equals(module.getType());
            if (isClickRead) {
                BookNavigator.toNewBookResultTabListActivity(getContext(), module.getName(),
                        true, null, books, true, "4.22.recommend");
            } else {
                BookNavigator.toNewBookResultListActivity(getContext(), module.getName(),
                        false, null, books, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item taps are ignored until a module is bound. Module types other than book and
        // click-read only record the event.
        if (module != null) {
            BookDTO item = bookAdapter.getItem(position);
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_BOOKDETAIL3_RECOMMEND,
                    item.getId(), item.getName());

            //区分书籍详情还是点读详情
            if (ModuleDTO.MODULE_TYPE_BOOK.equals(module.getType())) {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_BOOKDETAIL3_RECOMMEND, null, "");
                BookNavigator.toBookDetailActivity(getContext(), item, false, "4.22.recommend");
            } else if (ModuleDTO.MODULE_TYPE_CLICK_READ.equals(module.getType())) {
                BookNavigator.toClickReadActivity(getContext(), item.getId(), null ,"4.22.recommend");
            }
        }
    }

    //返回需要显示的书籍列表
    private List<BookDTO> getDisplayBooks() {
        // Example: 3 columns and 2 lines give a limit of 6. With 8 books this returns subList(0,
        // 6), a view backed by books; with 5 books it returns books itself.
        return isAllBooksShown() ? books : books.subList(0, (columnCount * maxDisplayLine));
    }

    //返回是否显示了全部的书籍
    private boolean isAllBooksShown() {
        // A null list counts as fully shown, so getDisplayBooks then returns null and the more
        // link is hidden.
        return books == null || books.size() <= (columnCount * maxDisplayLine);
    }

    //是否是点读模块，用于购买状态显示
    private boolean isClickReadModule() {
        return module != null && ModuleDTO.MODULE_TYPE_CLICK_READ.equals(module.getType());
    }

    /**
     * 修改Grid单行时的调整布局高度
     */
    private void adjustGridHeight(List<BookDTO> books){
        // Rows are the book count divided by the column count, rounded up. For example, 3 books in
        // 3 columns make 1 row and a fixed 198dp height, while 4 books make 2 rows and wrap
        // content. An empty list leaves the height alone. The cast needs the grid's parent to be a
        // LinearLayout.
        if (CollectionUtils.isNotEmpty(books)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            int row = (int) Math.ceil(books.size() * 1.0 / columnCount);
            params.height = row > 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : DensityUtil.dp2px(198);
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Each shown title is measured in a throwaway 10sp TextView 90dp wide, and the loop stops at
     * the first title that needs more than one line. The result is 0 if any title wraps, -10dp if
     * all fit on one line, and 0 when there is nothing to show.
     */
    private int getOffsetHeightForBookDetail() {
        List<BookDTO> bookList = getDisplayBooks();

        if (CollectionUtils.isNotEmpty(bookList)) {
            int sizeNum;
            BookDTO item;
            TextView tempTextView;
            boolean hasMoreLine = false;
            int textWidth = DensityUtil.dp2px(90);

            tempTextView = new TextView(getContext());
            tempTextView.setTextSize(10);

            //逐条判断，存在1行以上就需要显示所有
            for (sizeNum = 0; sizeNum < bookList.size(); sizeNum++) {
                item = bookList.get(sizeNum);
                if (!TextUtils.isEmpty(item.getName())
                        && UiUtils.getTextLineCount(tempTextView, item.getName(), textWidth) > 1) {
                    hasMoreLine = true;
                    break;
                }
            }
            return hasMoreLine ? 0 : DensityUtil.dp2px(-10);
        }
        return 0;
    }

    //调整普通书籍推荐的头部高度
    private void layoutHeader() {
        RelativeLayout llContainer = (RelativeLayout) findViewById(R.id.ll_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContainer.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        llContainer.setLayoutParams(params);


        final int m15 = DensityUtil.dp2px(15);
        final int m3 = DensityUtil.dp2px(3);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleView.setLayoutParams(textParams);
        titleView.setPadding(m15, m15, 0, UiUtils.d2p(12));

        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreView.setLayoutParams(moreParams);
        moreView.setPadding(moreView.getPaddingLeft(), m15,
                moreView.getPaddingRight(), m3);
    }

    /**
     * isClickReadModule and showPrice are read when each row is bound, so changing them only
     * reaches rows that are bound again, for example after notifyDataSetChanged.
     */
    private class BookItemAdapter extends BaseItemAdapter<BookDTO> {
        @Override
        protected View createItemView(Context context) {
            return new RecommendBookItemView(context);
        }

        @Override
        protected void bindItemView(int position, View convertView) {
            ((RecommendBookItemView) convertView).render(getItem(position), isClickReadModule(), showPrice);
        }
    }
}
