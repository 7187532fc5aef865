package com.valrevio.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A list that comes to rest with one item in its middle: when a scroll ends, the item nearest the
 * middle is moved there and reported as selected. Laid out horizontally unless a layout manager
 * is set; selectPosition brings an item to the middle (a tap on an item, say).
 */
public class SnappingRecyclerView extends RecyclerView {

    public interface OnViewSelectedListener {
        void onViewSelected(View view, int position);

        void onNothingSelected();
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private OnViewSelectedListener listener;

    public SnappingRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        snapHelper.attachToRecyclerView(this);
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            reportSelected();
        }
    }

    /**
     * Brings the item at position to the middle; it is reported once it is there.
     */
    public void selectPosition(int position) {
        LayoutManager manager = getLayoutManager();
        View view = manager == null ? null : manager.findViewByPosition(position);
        if (view == null) {
            scrollToPosition(position);
            final int target = position;
            post(new Runnable() {
                @Override
                public void run() {
                    LayoutManager current = getLayoutManager();
                    if (current != null && current.findViewByPosition(target) != null) {
                        selectPosition(target);
                    } else {
                        reportSelected();
                    }
                }
            });
            return;
        }
        int[] distance = snapHelper.calculateDistanceToFinalSnap(manager, view);
        if (distance == null || (distance[0] == 0 && distance[1] == 0)) {
            if (listener != null) {
                listener.onViewSelected(view, position);
            }
        } else {
            smoothScrollBy(distance[0], distance[1]);
        }
    }

    private void reportSelected() {
        if (listener == null) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        View view = manager == null ? null : snapHelper.findSnapView(manager);
        int position = view == null ? NO_POSITION : getChildAdapterPosition(view);
        if (position == NO_POSITION) {
            listener.onNothingSelected();
        } else {
            listener.onViewSelected(view, position);
        }
    }
}
