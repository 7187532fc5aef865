/*
 * Reports the start and end of each touch gesture over this layout to an optional TouchCallback
 * and leaves touch dispatch as it is. setDelegate installs the callback. onInterceptTouchEvent
 * fires the callback and then returns the base class's interception decision unchanged.
 */
package com.valrevio.lesson.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valrevio.kdtk.view.BaseCustomView;

public class InfiniteFrameLayout extends BaseCustomView {

    /**
     * Optional: it stays null until setDelegate is called, and every notification is skipped while
     * it is null.
     */
    private TouchCallback delegate;

    public void setDelegate(TouchCallback delegate) {
        this.delegate = delegate;
    }

    public interface TouchCallback {
        void onTouchDown();
        void onTouchUp();
    }

    public InfiniteFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InfiniteFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // getAction is compared unmasked, so only these exact values match. CANCEL shares the UP
        // branch, so an aborted gesture still reports its end.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(delegate != null) {
                    delegate.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(delegate != null) {
                    delegate.onTouchUp();
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
