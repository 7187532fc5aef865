/*
 * Shows a back-to-top button for a scrolling list and hides it again. attachToRecyclerView or
 * attachToListView stores the list and a position threshold, and a scroll listener checks the
 * first visible position each time scrolling comes to rest. The button is visible only while that
 * position is greater than the threshold. A click smooth-scrolls the stored list to position 0 and
 * hides the button. A RecyclerView uses the inner listener field, while list views get an
 * InterceptingScrollListener that also forwards every event to the caller's own listener.
 */
package com.valrevio.spoken.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public class BackToTopView extends AppCompatImageView {
    /**
     * The check is strict greater-than, so with a threshold of 5 the button appears when the first
     * visible item is 6 but not when it is 5.
     */
    private int showThreshold;// area after this position will make the view visible.
    private View targetView;// scrolling list view

    /**
     * Visibility changes only when scrolling stops (SCROLL_STATE_IDLE), not on every scrolled
     * frame.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager;
                // any other layout manager throws ClassCastException here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem > showThreshold) {
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Returns the show threshold; InterceptingScrollListener reads it through this method.
     */
    public int getVisiblePosition() {
        return this.showThreshold;
    }

    public BackToTopView(Context context) {
        this(context, null);
    }

    public BackToTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ListView and RecyclerView targets are scrolled; with nothing attached, a
                // click just hides the button.
                if (targetView instanceof ListView) {
                    ((ListView) targetView).smoothScrollToPosition(0);
                } else if (targetView instanceof RecyclerView) {
                    ((RecyclerView) targetView).smoothScrollToPosition(0);
                }
                setVisibility(GONE);
            }
        });
    }

    public void attachToRecyclerView(RecyclerView recyclerView, int showThreshold) {
        this.showThreshold = showThreshold;
        this.targetView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void attachToListView(AbsListView listView, int showThreshold, AbsListView.OnScrollListener scrollListener) {
        this.showThreshold = showThreshold;
        this.targetView = listView;
        // setOnScrollListener replaces any listener already on the list, so the caller's listener
        // is passed in here and kept working by forwarding.
        listView.setOnScrollListener(new InterceptingScrollListener(listView, scrollListener, this));
    }

    /**
     * Wraps the caller's listener: every event goes to it first, and idle state changes then also
     * update the button.
     */
    private static class InterceptingScrollListener implements AbsListView.OnScrollListener {

        private final AbsListView.OnScrollListener externalListener;
        private AbsListView interceptedListView;
        /**
         * Held weakly so that the list, which owns this listener, does not keep the button
         * reachable on its own.
         */
        private WeakReference<BackToTopView> viewRef;

        public InterceptingScrollListener(AbsListView interceptListView, AbsListView.OnScrollListener externalListener, BackToTopView view) {
            this.interceptedListView = interceptListView;
            this.externalListener = externalListener;
            this.viewRef = new WeakReference<BackToTopView>(view);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (externalListener != null) {
                externalListener.onScrollStateChanged(view, scrollState);
            }
            if (scrollState == SCROLL_STATE_IDLE) {
                // Reads the position from the list captured at attach time rather than from the
                // view argument.
                int firstVisibleItem = interceptedListView.getFirstVisiblePosition();
                BackToTopView view1 = viewRef.get();
                // Once the button has been collected, events are still forwarded but visibility is
                // no longer touched.
                if (view1 != null) {
                    if (firstVisibleItem > view1.getVisiblePosition()) {
                        view1.setVisibility(VISIBLE);
                    } else {
                        view1.setVisibility(GONE);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (externalListener != null) {
                externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
