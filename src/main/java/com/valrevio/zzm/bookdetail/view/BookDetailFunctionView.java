/*
 * Shows a book's function entries inside a container inflated from a layout. render picks a
 * two-column grid when the book is a resource and a click-read entry also exists; otherwise it
 * shows one service item for whichever of the two applies, or a hint text when neither does. Each
 * render path clears the container first, so only one of grid, service item or hint is shown. The
 * grid, adapter and service item are created lazily and reused across renders, and renderState
 * later updates the bought state of whichever one is shown. Listeners are only stored and are
 * attached during rendering, so they must be set before render to take effect.
 */
package com.valrevio.zzm.bookdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.BookHomeDetailDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.bookshelf.book.view.BookServiceListItem;

/**
 * 书籍详情的功能视图
 */

public class BookDetailFunctionView extends BaseButtonView {

    /**
     * Two columns, one cell each for the book and the click-read entry appended in renderGrid.
     */
    private static final int COLUMN_COUNT = 2;

    private LinearLayout container;
    private GridView gridView;

    private BookServiceListItem serviceItem;
    private FunctionAdapter adapter;

    /**
     * setOnClickListener is overridden to keep the listener here rather than on this view;
     * renderItem attaches it to the service item.
     */
    private OnClickListener clickListener;
    private AdapterView.OnItemClickListener itemClickListener;

    public BookDetailFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookDetailFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailFunctionView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_book_detail_function, this);

        container = (LinearLayout) findViewById(R.id.ll_container);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * bookDetailDTO must not be null. The grid needs both a resource book and a click-read entry;
     * for example, a resource book without a click-read entry falls through to renderItem and is
     * shown as one service item.
     */
    public void render(BookHomeDetailDTO bookDetailDTO) {
        BookDTO bookDTO = bookDetailDTO.getBookDTO();
        ClickReadDTO clickReadDTO = bookDetailDTO.getClickRead();
        if (bookDTO != null && bookDTO.isResource() && clickReadDTO != null) {
            renderGrid(bookDTO, clickReadDTO);
        } else {
            renderItem(bookDTO, clickReadDTO);
        }
    }

    /**
     * Once created, serviceItem is never cleared. Its branch is taken only while it is shown in
     * the container.
     */
    public void renderState(boolean isBought, Long id) {
        if (serviceItem != null && serviceItem.getParent() == container) {
            serviceItem.renderState(isBought);
        } else if (adapter != null) {
            // Only the first item with a matching id is updated; the adapter is notified even when
            // nothing matched, which just rebinds unchanged cells.
            for (FunctionItem vo : adapter.getItemList()) {
                if (vo.getId().equals(id)) {
                    vo.setBought(isBought);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void renderItem(BookDTO bookDTO, ClickReadDTO clickReadDTO) {
        container.removeAllViews();

        // A resource book takes precedence over the click-read entry; render only reaches here
        // with a resource book when clickReadDTO is null.
        if (bookDTO != null && bookDTO.isResource()) {
            ensureServiceItem();
            serviceItem.render(bookDTO);
            container.addView(serviceItem);
        } else if (clickReadDTO != null) {
            ensureServiceItem();
            serviceItem.render(clickReadDTO);
            container.addView(serviceItem);
        } else {
            renderHint();
        }

        // set (click) listener
        if (clickListener != null && serviceItem != null) {
            serviceItem.setOnClickListener(clickListener);
        }
    }

    private void renderGrid(BookDTO bookDTO, ClickReadDTO clickReadDTO) {
        container.removeAllViews();
        // Grid and adapter are built once; later renders only replace the adapter's items.
        if (gridView == null) {
            gridView = new GridView(getContext());
            gridView.setSelector(R.drawable.selector_listview_item);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(params);
            gridView.setNumColumns(COLUMN_COUNT);
        }
        if (adapter == null) {
            adapter = new FunctionAdapter();
            gridView.setAdapter(adapter);
        }
        // Clearing before appending keeps exactly two items, book at position 0 and click-read at
        // position 1, which is the order the item click listener receives.
        adapter.clear();
        adapter.appendItem(new FunctionItem(bookDTO));
        adapter.appendItem(new FunctionItem(clickReadDTO));
        adapter.notifyDataSetChanged();
        container.addView(gridView);

        if (itemClickListener != null) {
            gridView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Builds a new centered TextView on each call, with 20dp vertical padding and grey 12sp text.
     */
    private void renderHint() {
        container.removeAllViews();
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int dp20 = DensityUtil.dp2px(20);
        textView.setPadding(0, dp20, 0, dp20);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);
        textView.setLineSpacing(3.5f, 1.0f);
        textView.setText(R.string.search_tip_look_forward);
        textView.setTextColor(UiUtils.getColor(R.color.color_99));
        textView.setTextSize(12);
        container.addView(textView);
    }

    /**
     * The service item is created once with 15dp top and bottom padding and then reused, which
     * lets renderState find it again through its parent.
     */
    private void ensureServiceItem() {
        if (serviceItem == null) {
            serviceItem = new BookServiceListItem(getContext());
            serviceItem.setPadding(0, getPadding15(), 0, getPadding15());
        }
    }

    private int getPadding15() {
        return DensityUtil.dp2px(15);
    }

    /**
     * Each grid cell is a FunctionItemView bound to the FunctionItem at its position.
     */
    private class FunctionAdapter extends BaseItemAdapter<FunctionItem> {

        @Override
        protected View createItemView(Context context) {
            return new FunctionItemView(context);
        }

        @Override
        protected void bindItemView(int position, View view) {
            ((FunctionItemView) view).render(getItem(position));
        }
    }
}
