/*
 * Shows a back-to-top button for a scrolling list once the user has scrolled past a chosen item
 * position, and scrolls that list back to the start when the button is tapped. A RecyclerView is
 * wired by adding an extra scroll listener, while an AbsListView has its single scroll listener
 * replaced by a wrapper that forwards every callback to the caller's own listener. Both paths
 * decide visibility only when scrolling comes to rest, by comparing the first visible position
 * with the stored threshold.
 */
package com.valrevio.zzm.spoken.view;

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
     * The list being watched, set by either setter; while it is null a tap only hides the button.
     */
    private View targetView;

    /**
     * Threshold position: the button shows only when the first visible item lies strictly beyond
     * it.
     */
    private int visiblePosition;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Visibility is re-evaluated only when scrolling settles, not on every scroll step;
            // with a threshold of 5, first visible item 6 shows the button and item 5 hides it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The RecyclerView passed to setRecyclerView must use a LinearLayoutManager or a
                // subclass of it, otherwise this cast throws.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition > visiblePosition) {
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
            }
        }
    };

    public int getVisiblePosition() {
        return visiblePosition;
    }

    public BackToTopView(Context context) {
        this(context, null);
    }

    public BackToTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The click handler smooth-scrolls the target to position 0.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ListView and RecyclerView are scrolled here, so for another AbsListView
                // subclass such as a GridView a tap just hides the button.
                if (targetView instanceof ListView) {
                    ((ListView)targetView).smoothScrollToPosition(0);
                } else if (targetView instanceof RecyclerView) {
                    ((RecyclerView)targetView).smoothScrollToPosition(0);
                }
                // Hidden at once instead of waiting for the idle callback, which would hide it
                // anyway once the list reaches the top.
                setVisibility(GONE);
            }
        });

    }

    /**
     * Added alongside any scroll listeners already on the RecyclerView, so none of them are
     * displaced.
     */
    public void setRecyclerView(RecyclerView recyclerView, int maxVisibilePosition) {
        visiblePosition = maxVisibilePosition;
        targetView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * AbsListView holds a single scroll listener, so any existing one must be passed in as
     * onScrollListener to keep receiving callbacks; null is accepted and nothing is forwarded.
     */
    public void setListView(AbsListView absListView, int maxVisibilePosition, AbsListView.OnScrollListener onScrollListener) {
        visiblePosition = maxVisibilePosition;
        targetView = absListView;
        absListView.setOnScrollListener(new ScrollInterceptListener(absListView, onScrollListener, this));
    }


    /**
     * Wrapper installed on an AbsListView that forwards both callbacks to the caller's listener
     * and also drives the button's visibility on idle.
     */
    private static class ScrollInterceptListener implements AbsListView.OnScrollListener {

        private final AbsListView.OnScrollListener externalScrollListener;
        private AbsListView interceptedListView;
        /**
         * Held weakly, so the list's listener does not by itself keep the button reachable; once
         * cleared, idle events are only forwarded.
         */
        private WeakReference<BackToTopView> backToTopViewRef;

        public ScrollInterceptListener(AbsListView interceptListView, AbsListView.OnScrollListener externalListener, BackToTopView backToTopView) {
            interceptedListView = interceptListView;
            externalScrollListener = externalListener;
            backToTopViewRef = new WeakReference<BackToTopView>(backToTopView);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The caller's listener always runs first, before the visibility update.
            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }

            if (scrollState == SCROLL_STATE_IDLE) {
                // Reads from the list given at construction, which is the list this wrapper is
                // installed on.
                int firstVisiblePosition = interceptedListView.getFirstVisiblePosition();
                BackToTopView backToTopView = backToTopViewRef.get();
                if (backToTopView != null) {
                    if (firstVisiblePosition>backToTopView.getVisiblePosition()) {
                        backToTopView.setVisibility(VISIBLE);
                    } else {
                        backToTopView.setVisibility(GONE);
                    }
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Scroll steps are only forwarded; visibility is left to the idle callback.
            if (externalScrollListener != null) {
                externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

}
