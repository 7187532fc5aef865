/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it turns sideways, so horizontally
 * scrolling children keep the gesture while vertical pulls still refresh. The down X is saved, and
 * each move compares horizontal travel with the system touch slop.
 */
package com.valrevio.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.valrevio.mediator.R;

/**
 * 继承自SwipeRefreshLayout, 横向滑动超过阈值时不拦截触摸事件。
 */
@SuppressWarnings("deprecation")
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float downX;

    public VerticalSwipeRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture began, and later moves are measured from here.
                downX = MotionEvent.obtain(event).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                final float xDiff = Math.abs(curX - downX);
                // Beyond the slop the gesture counts as horizontal and is left to the children.
                // Within it, SwipeRefreshLayout decides as usual.
                if (xDiff > touchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setProgressViewOffset(int start) {}

    private void initView(Context context) {
        // The touch slop is scaled for screen density and is the distance a finger may move before
        // it counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(R.color.blue_a);
    }
}
