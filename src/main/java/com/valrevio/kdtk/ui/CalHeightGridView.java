package com.valrevio.kdtk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows, for grids inside a scrolling page (a GridView
 * would otherwise show one row and scroll by itself). With calSelf set, the height is the rows'
 * height plus offsetHeight (which may be negative, to draw the rows closer).
 */
public class CalHeightGridView extends GridView {

    private boolean calSelf;
    private int offsetHeight;

    public CalHeightGridView(Context context) {
        super(context);
    }

    public CalHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCalSelf(boolean calSelf) {
        this.calSelf = calSelf;
        requestLayout();
    }

    public void setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest height a measure spec can carry: every row is laid out.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        if (calSelf && offsetHeight != 0) {
            int rows = 0;
            int columns = getNumColumns();
            if (columns > 0 && getAdapter() != null) {
                rows = (getAdapter().getCount() + columns - 1) / columns;
            }
            int height = Math.max(0, getMeasuredHeight() + offsetHeight * rows);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
}
