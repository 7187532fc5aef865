/*
 * Builds a white book grid in code: an auto-fitting grid of 91dp-wide columns placed below a thin
 * divider line, with a hidden text tip added as the grid's footer. Callers pass in the adapter and
 * click listeners, which go straight to the grid, and switch the footer tip with renderBottomTip.
 */
package com.valrevio.zzm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.widget.grid.footer.BookGridView;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.zzm.R;
import adapter.BookAdapter;

public class UserBookListView extends RelativeLayout {

    private ListView listView;

    private BookGridView gridView;

    private TextView emptyView;


    private int itemHeight;

    public UserBookListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public UserBookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserBookListView(Context context) {
        super(context);
        init(context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        gridView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClick(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        gridView.setOnItemLongClickListener(onItemLongClickListener);
    }

    public void setAdapter(BookAdapter bookAdapter) {
        gridView.setAdapter(bookAdapter);
    }

    private void init(Context context) {

        itemHeight = DisplayUtil.dipToPixels(getResources(), 48);

        setId(R.id.bookList);

        setBackgroundColor(Color.WHITE);

        // initGridView must run before the grid is added or any setter is used, since gridView is
        // null until then; it also creates the footer tip.
        initGridView(context);

        addView(gridView);

        // The divider is half a dip tall, and its pixel height is rounded to a whole number.
        LayoutParams lineLayout = new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(DisplayUtil.dipToPixels(getResources(), 0.5F)));

        View line = new View(context);
        line.setId(R.id.line);
        line.setBackgroundColor(0x36333333);
        line.setLayoutParams(lineLayout);

        addView(line);

        LayoutParams gridViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Placing the grid below the divider relies on the divider's id being set first; the
        // grid's layout is assigned only after both views are added.
        gridViewLayout.addRule(RelativeLayout.BELOW, R.id.line);

        gridView.setLayoutParams(gridViewLayout);
    }

    @SuppressLint("NewApi")
    private void initGridView(Context context) {

        gridView = new BookGridView(context);

        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // AUTO_FIT with a fixed column width lets the column count follow the view width; for
        // example, a 400px-wide view at density 1 fits four 91px columns.
        gridView.setNumColumns(BookGridView.AUTO_FIT);
        gridView.setColumnWidth(DisplayUtil.dipToPixels(getResources(), 91));

        gridView.setId(R.id.gridView);

        // A transparent selector hides the pressed highlight on grid items.
        gridView.setSelector(new ColorDrawable(0));

        gridView.setVerticalScrollBarEnabled(false);

        initEmptyView(context);
    }

    public void dismissEmpty() {
        renderBottomTip(true);
    }

    public void renderBottomTip(boolean isShow) {
        // Shows the footer tip when isShow is true; otherwise GONE removes it from layout
        // entirely.
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showEmpty(OnClickListener onClickListener) {
        renderBottomTip(false);
    }

    private void initEmptyView(Context context) {

        emptyView = new TextView(context);

        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_xsmall));
        emptyView.setTextColor(0x66333333);
        emptyView.setText("\u957f\u6309\u4e66\u7c4d\u8fdb\u884c\u7f16\u8f91");

        // AbsListView params are used because the tip is a footer of the grid, not a child of this
        // RelativeLayout.
        AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPixels(getResources(), 39));

        emptyView.setGravity(Gravity.CENTER);

        emptyView.setLayoutParams(layout);

        // The footer is attached here, so it exists before setAdapter is called.
        gridView.addFooterView(emptyView);

        // The tip starts hidden until renderBottomTip(true) is called.
        emptyView.setVisibility(View.GONE);
        // Consumes taps on the footer tip so they do nothing
        emptyView.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
            }
        });
    }

}
