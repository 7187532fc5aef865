package com.valrevio.learning;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * Tells how far a list has been scrolled from its top, in pixels (onScrolled), for rows of any
 * height: the height of each row is noted as it is shown, and the distance is the rows above the
 * first visible one plus what of that row is scrolled out.
 */
public abstract class ScrollListener implements AbsListView.OnScrollListener {

    private final SparseIntArray rowHeights = new SparseIntArray();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            rowHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight());
        }
        int scrolledY = 0;
        for (int position = 0; position < firstVisibleItem; position++) {
            scrolledY += rowHeights.get(position);
        }
        View first = view.getChildAt(0);
        scrolledY -= first.getTop();
        onScrolled(scrolledY);
    }

    protected abstract void onScrolled(int scrolledY);
}
