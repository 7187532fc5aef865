package com.valrevio.zzm.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A layout of two children: the page below (the first child, laid out over the whole layout) and
 * a panel above it (the second child, as high as the layout) that can be dragged up over the page.
 * Collapsed, the panel shows only its top panelHeight pixels at the bottom of the layout; expanded,
 * it covers the layout. The panel follows the finger while dragged and, when let go, settles
 * expanded or collapsed (by the fling's direction, or else by the nearer end).
 * <p>
 * A scrollable view inside the panel (setScrollableView, e.g. the list of the page shown) keeps
 * its own scrolling while the panel is expanded: only a pull down on a list already at its top
 * drags the panel down. With touch disabled (setTouchEnabled(false)) the panel stays where it is
 * and touches go to the views inside it; setPanelState still moves it.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Where the panel is. ANCHORED and HIDDEN are taken as COLLAPSED; DRAGGING while it moves.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    /**
     * Told while the panel moves and when it comes to rest.
     */
    public interface PanelSlideListener {
        /**
         * @param slideOffset 0 collapsed, 1 expanded
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    /** Flings faster than this (dp per second) decide the direction. */
    private static final int MIN_FLING_VELOCITY_DP = 400;

    private static final String STATE_SUPER = "superState";
    private static final String STATE_PANEL = "panelState";

    private final ViewDragHelper dragHelper;
    private final int touchSlop;

    private int panelHeight;
    private PanelState panelState = PanelState.COLLAPSED;
    /** 0 collapsed, 1 expanded. */
    private float slideOffset;
    private boolean touchEnabled = true;
    private View scrollableView;
    private PanelSlideListener slideListener;

    private float downX;
    private float downY;
    private boolean firstLayout = true;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- what callers set ----

    /**
     * How much of the panel shows while it is collapsed, in pixels.
     */
    public void setPanelHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        if (panelHeight == height) {
            return;
        }
        panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (!enabled && dragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) {
            dragHelper.abort();
        }
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * The view inside the panel that scrolls by itself; null for none.
     */
    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        slideListener = listener;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * Moves the panel to EXPANDED or COLLAPSED (ANCHORED and HIDDEN collapse it; DRAGGING is
     * ignored): smoothly once the layout has been laid out, at once before that.
     */
    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        PanelState target = state == PanelState.EXPANDED ? PanelState.EXPANDED : PanelState.COLLAPSED;
        float targetOffset = target == PanelState.EXPANDED ? 1f : 0f;
        View panel = getPanel();
        if (firstLayout || panel == null || !ViewCompat.isLaidOut(this)) {
            dragHelper.abort();
            slideOffset = targetOffset;
            setStateInternal(target);
            requestLayout();
            return;
        }
        if (panelState == target && slideOffset == targetOffset) {
            return;
        }
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topFor(targetOffset))) {
            setStateInternal(PanelState.DRAGGING);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            slideOffset = targetOffset;
            setStateInternal(target);
        }
    }

    // ---- layout ----

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int expandedTop() {
        return getPaddingTop();
    }

    private int collapsedTop() {
        int top = getMeasuredHeight() - getPaddingBottom() - panelHeight;
        return Math.max(expandedTop(), top);
    }

    private int topFor(float offset) {
        int collapsed = collapsedTop();
        return (int) (collapsed - offset * (collapsed - expandedTop()));
    }

    private float offsetFor(int top) {
        int range = collapsedTop() - expandedTop();
        if (range <= 0) {
            return 0f;
        }
        return (float) (collapsedTop() - top) / range;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int top = i == 1 ? topFor(slideOffset) : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        firstLayout = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p != null;
    }

    // ---- touch ----

    private boolean isInView(View view, float x, float y) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        float screenX = parentLocation[0] + x;
        float screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (!touchEnabled || panel == null || !isEnabled()) {
            if (dragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) {
                dragHelper.abort();
            }
            return false;
        }
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragHelper.shouldInterceptTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = x - downX;
                float dy = y - downY;
                if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                if (!isInView(panel, downX, downY)) {
                    return false;
                }
                if (panelState == PanelState.EXPANDED && isInView(scrollableView, downX, downY)) {
                    // An expanded panel's list scrolls; only a pull down at its top moves the panel.
                    if (dy < 0 || scrollableView.canScrollVertically(-1)) {
                        return false;
                    }
                }
                if (panelState == PanelState.EXPANDED && dy < 0) {
                    return false;
                }
                if (panelState == PanelState.COLLAPSED && dy > 0) {
                    return false;
                }
                dragHelper.captureChildView(panel, ev.getPointerId(0));
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragHelper.cancel();
                return false;
            default:
                return dragHelper.shouldInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        try {
            dragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch that starts on the panel (where no view inside takes it) may become a drag.
            return isInView(getPanel(), ev.getX(), ev.getY());
        }
        return dragHelper.getCapturedView() != null || dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setStateInternal(PanelState state) {
        if (panelState == state) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        if (slideListener != null) {
            slideListener.onPanelStateChanged(getPanel(), previous, state);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return touchEnabled && child == getPanel();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.min(Math.max(top, expandedTop()), collapsedTop());
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return collapsedTop() - expandedTop();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            setStateInternal(PanelState.DRAGGING);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            slideOffset = offsetFor(top);
            if (slideListener != null) {
                slideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float target;
            if (yvel < 0) {
                target = 1f;
            } else if (yvel > 0) {
                target = 0f;
            } else {
                target = slideOffset >= 0.5f ? 1f : 0f;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topFor(target));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                View panel = getPanel();
                if (panel != null) {
                    slideOffset = offsetFor(panel.getTop());
                }
                setStateInternal(slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
            }
        }
    }

    // ---- saved state ----

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        PanelState saved = panelState == PanelState.DRAGGING
                ? (slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED) : panelState;
        bundle.putString(STATE_PANEL, saved.name());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String saved = bundle.getString(STATE_PANEL);
            if (saved != null) {
                try {
                    PanelState restored = PanelState.valueOf(saved);
                    slideOffset = restored == PanelState.EXPANDED ? 1f : 0f;
                    panelState = restored;
                } catch (IllegalArgumentException e) {
                    // an unknown name keeps the current state
                }
            }
            state = bundle.getParcelable(STATE_SUPER);
        }
        super.onRestoreInstanceState(state);
    }
}
