/*
 * Stand-in for the book-grid library's BookGridView (not served): only the members the app calls.
 * A GridView that can show footer views after its items: each footer starts a new row and spans the
 * grid's width (it is drawn across the row's empty cells).
 */
package lib.widget.grid.footer;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookGridView extends GridView {
    private final List<FooterCell> footers = new ArrayList<FooterCell>();
    private ListAdapter data;
    private WithFooters wrapper;

    public BookGridView(Context context) {
        super(context);
        setClipChildren(false);
    }

    public void addFooterView(View footer) {
        footers.add(new FooterCell(footer));
        setAdapter(data);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
        data = adapter;
        if (adapter != null && !footers.isEmpty()) {
            wrapper = new WithFooters(adapter);
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Auto-fit settles the column count while measuring; rows are counted again when it changes.
        int columns = getNumColumns();
        if (wrapper != null && columns > 0 && columns != wrapper.columns) {
            wrapper.columns = columns;
            wrapper.notifyDataSetChanged();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Holds one footer and lays it out across the grid's inner width. */
    private class FooterCell extends FrameLayout {
        final View footer;

        FooterCell(View footer) {
            super(footer.getContext());
            this.footer = footer;
            setClipChildren(false);
            addView(footer);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = BookGridView.this.getWidth() - BookGridView.this.getPaddingLeft() - BookGridView.this.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            ViewGroup.LayoutParams params = footer.getLayoutParams();
            int heightSpec = params != null && params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int height = 0;
            if (footer.getVisibility() != GONE) {
                footer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
                height = footer.getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (footer.getVisibility() != GONE) {
                footer.layout(0, 0, footer.getMeasuredWidth(), footer.getMeasuredHeight());
            }
        }
    }

    /** The items, blank cells up to the end of the last row, then one row per footer (the footer, then blanks). */
    private class WithFooters extends BaseAdapter {
        final ListAdapter items;
        int columns = 1;
        private final DataSetObserver forward = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        WithFooters(ListAdapter items) {
            this.items = items;
            int known = getNumColumns();
            columns = known > 0 ? known : 1;
            items.registerDataSetObserver(forward);
        }

        void release() {
            items.unregisterDataSetObserver(forward);
        }

        private int itemRows() {
            return (items.getCount() + columns - 1) / columns;
        }

        /** The footer shown at this position, or null for an item or a blank cell. */
        private FooterCell footerAt(int position) {
            int offset = position - itemRows() * columns;
            return offset >= 0 && offset % columns == 0 ? footers.get(offset / columns) : null;
        }

        @Override
        public int getCount() {
            return (itemRows() + footers.size()) * columns;
        }

        @Override
        public Object getItem(int position) {
            return position < items.getCount() ? items.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < items.getCount() ? items.getItemId(position) : -1L;
        }

        @Override
        public boolean hasStableIds() {
            return items.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < items.getCount() && items.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < items.getCount()) {
                return items.getItemViewType(position);
            }
            return footerAt(position) != null ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : items.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < items.getCount()) {
                return items.getView(position, convertView, parent);
            }
            FooterCell footer = footerAt(position);
            if (footer != null) {
                return footer;
            }
            View blank = convertView != null ? convertView : new View(parent.getContext());
            blank.setVisibility(INVISIBLE);
            return blank;
        }
    }
}
