/*
 * A ListView that reveals a header row when the user drags down from the top and shows a footer
 * row when a scroll comes to rest at the end. onTouchEvent moves the header through the pull
 * states, and releasing far enough calls refresh(). onScrollStateChanged starts a load-more. Both
 * jobs go to one OnRefreshListener and stay marked busy until onRefreshFinish() resets the state,
 * the flag and both rows. Scroll events reach this view first and are then passed on to any
 * listener set from outside.
 */
package com.valrevio.kdtk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down at its top and loads more when scrolled to its end. The
 * pull header is the list's first row (so list positions are one more than adapter positions);
 * the "loading more" row is its footer. The OnRefreshListener does the work and calls
 * onRefreshFinish() when done.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header states. IDLE hides the header. PULLING shows it below full height, and letting go
     * hides it again. READY means it was pulled past full height, and letting go refreshes.
     * REFRESHING holds it at full height until onRefreshFinish().
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_REFRESHING = 3;

    private TextView headerView;
    private TextView footerView;
    private OnRefreshListener refreshListener;
    private OnScrollListener scrollListener;

    private int state = STATE_IDLE;
    private boolean loadingMore;
    /**
     * -1 means no touch start has been recorded.
     */
    private float downY = -1;
    private int headerHeight;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // This must run before makeRow, which sizes both rows with this value.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        headerView = makeRow(context);
        footerView = makeRow(context);
        footerView.setText("正在加载...");
        addHeaderView(headerView, null, false);
        addFooterView(footerView, null, false);
        // Padding of -headerHeight gives the header a height of 0, so it starts hidden.
        setHeaderPadding(-headerHeight);
        footerView.setVisibility(GONE);
        // super is called because this class's own setOnScrollListener only stores an outside
        // listener for forwarding.
        super.setOnScrollListener(this);
    }

    private TextView makeRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setTextColor(0xff999999);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setHeight(headerHeight);
        return row;
    }

    /**
     * top runs from -headerHeight (height 0, hidden) to headerHeight (twice the normal height),
     * and the height tracks the padding so the row grows as the text moves down.
     */
    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
        headerView.setHeight(headerHeight + top);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING || loadingMore;
    }

    /**
     * The refresh or load asked for is done: the busy rows go away.
     */
    public void onRefreshFinish() {
        state = STATE_IDLE;
        loadingMore = false;
        setHeaderPadding(-headerHeight);
        footerView.setVisibility(GONE);
    }

    /**
     * Refreshes as if pulled down.
     */
    public void refresh() {
        // A second refresh during a refresh is ignored, but a load-more in progress does not block
        // it.
        if (state == STATE_REFRESHING) {
            return;
        }
        state = STATE_REFRESHING;
        headerView.setText("正在刷新...");
        setHeaderPadding(0);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down becomes the start of the drag.
                if (downY < 0) {
                    downY = event.getY();
                }
                if (state != STATE_REFRESHING && !loadingMore && getFirstVisiblePosition() == 0) {
                    // The pull is half the finger's travel. With headerHeight 50, a 60 px drag
                    // gives pulled 30, padding -20 and height 30 (PULLING). A 140 px drag gives
                    // pulled 70, padding 20 and height 70 (READY).
                    int pulled = (int) ((event.getY() - downY) / 2);
                    if (pulled > 0) {
                        // The padding is capped at headerHeight, so the header never grows beyond
                        // twice its height.
                        setHeaderPadding(Math.min(pulled - headerHeight, headerHeight));
                        if (pulled >= headerHeight) {
                            state = STATE_READY;
                            headerView.setText("松开刷新");
                        } else {
                            state = STATE_PULLING;
                            headerView.setText("下拉刷新");
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // Clearing downY lets the next gesture start fresh; a pull that never reached
                // READY just hides the header again.
                if (state == STATE_READY) {
                    state = STATE_IDLE;
                    refresh();
                } else if (state == STATE_PULLING) {
                    state = STATE_IDLE;
                    setHeaderPadding(-headerHeight);
                }
                break;
            default:
                break;
        }
        // super still handles the event, so the list scrolls and taps work during a pull.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // Asked when the user's scrolling stops at the end, not on every layout, so a listener
        // that has nothing more to load is not asked again and again.
        if (scrollState == SCROLL_STATE_IDLE) {
            // The header and footer are counted by getCount() but hold no data. A list with only
            // those two rows has dataRows 0 and never asks for more.
            int dataRows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
            // The last position is the footer, so this is true only when the end of the list is on
            // screen.
            if (dataRows > 0 && getLastVisiblePosition() >= getCount() - 1
                    && !loadingMore && state != STATE_REFRESHING && refreshListener != null) {
                // The flag is set before the call, so further idle scrolls do nothing until
                // onRefreshFinish() clears it.
                loadingMore = true;
                footerView.setVisibility(VISIBLE);
                refreshListener.onLoadMoring();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
