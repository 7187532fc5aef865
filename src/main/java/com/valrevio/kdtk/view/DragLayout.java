/*
 * Slides a header vertically over a fixed range, with a description layout placed directly below
 * it, all driven by a ViewDragHelper. Drags, flings, taps and programmatic slides all move the
 * header through the helper. Each position change stores the header's top in topPos and its
 * fraction of dragRange in dragOffset, resizes the placeholder view to that height, notifies the
 * listener and requests a layout. onLayout then re-places the header at topPos and the description
 * under it, and refreshes dragRange. onFinishInflate must have run first, since it finds the three
 * children the rest of the code uses.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DisplayUtil;

public class DragLayout extends LinearLayout {
    /**
     * Header position as a fraction of dragRange: 0 at the top bound, 1 at the bottom.
     */
    private float dragOffset;

    private final ViewDragHelper dragHelper;

    /**
     * Pixels the header can travel, this view's height minus the header's; set in onLayout, so it
     * is 0 before the first layout.
     */
    private int dragRange;

    private View headerView;

    private float downX;

    private float downY;

    /**
     * Header's top in pixels; also the placeholder view's height.
     */
    private int topPos;
    private ViewGroup descLayout;
    /**
     * True while a tap-started slide toward 0.4 runs; computeScroll clears it.
     */
    private boolean settling = false;
    private DragListener listener;
    private View placeholderView;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragListener getListener() {
        return listener;
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the header without animation; posScale is stored as given, so callers must keep it
     * matching pos / dragRange.
     */
    public void setPos(int pos, float posScale) {
        topPos = pos;
        dragOffset = posScale;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topPos);
        placeholderView.setLayoutParams(params);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // DragCallback lets only the header be captured.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());

    }

    @Override
    protected void onFinishInflate() {
        headerView = findViewById(R.id.header);
        descLayout = (ViewGroup) findViewById(R.id.desc_layout);
        placeholderView = findViewById(R.id.zhanwei_part2);
        // Starts the header 222dp down at offset 0.4, the same resting offset a tap slides back
        // to.
        setPos(DisplayUtil.dipToPixels(getResources(), 222), 0.4f);
    }

    public void maximize() {
        slideHeaderTo(0.0f);
    }

    public void minimize() {
        slideHeaderTo(1.0f);
    }

    /**
     * Turns a fraction into a pixel top: with padding 0, dragRange 1000 and 0.4, y is 400. Returns
     * false when the helper has nothing to animate; otherwise schedules computeScroll for the next
     * frame.
     */
    boolean slideHeaderTo(float slideOffset) {
        final int topBound = getPaddingTop();
        int y = (int) (topBound + slideOffset * dragRange);
        if (dragHelper.smoothSlideViewTo(headerView, headerView.getLeft(), y)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // Every settle (a release, a tap, maximize or minimize) is continued here. A tap's settle
        // snaps the offset to 0.4 once it reaches 0.39 to 0.4 and clears the flag.
        if (settling) {
            if (dragOffset >= .39f && dragOffset <= 0.4f) {
                dragOffset = .4f;
                settling = false;
            }
        }
        // Each frame advances the helper one step and re-posts until the settle finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN reaches the inner branch: it records the down point and intercepts when
        // the touch lands on the header or the helper asks to. Every other action cancels the
        // helper and uses LinearLayout's default.
        boolean intercept = false;
        final int action = MotionEventCompat.getActionMasked(ev);

        if (action != MotionEvent.ACTION_DOWN) {
            dragHelper.cancel();
            intercept = super.onInterceptTouchEvent(ev);
        } else if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            final float x = ev.getX();
            final float y = ev.getY();
            boolean interceptTap = false;

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    downX = x;
                    downY = y;

                    interceptTap = dragHelper.isViewUnder(headerView, (int) x, (int) y);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float adx = Math.abs(x - downX);
                    final float ady = Math.abs(y - downY);
                    final int slop = dragHelper.getTouchSlop();
                    if (ady > slop && adx > ady) {
                        dragHelper.cancel();
                        return intercept;
                    }
                    break;
                }
            }

            if (dragHelper.shouldInterceptTouchEvent(ev) || interceptTap) {
                intercept = true;
            }
        } else {
            dragHelper.cancel();
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The helper sees every event first, so drags and releases are handled before the tap
        // check below.
        dragHelper.processTouchEvent(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        boolean isHeaderViewUnder = dragHelper.isViewUnder(headerView, (int) x, (int) y);
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {

                downX = x;
                downY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                final float dx = x - downX;
                final float dy = y - downY;
                final int slop = dragHelper.getTouchSlop();
                // A tap ends within the touch slop of its start, compared as squared distances:
                // with slop 8, a 3 by 4 pixel move gives 25 < 64. Near the resting offset (0.38 to
                // 0.4) a tap only shows a toast; elsewhere it sets settling and slides to 0.4.
                if (dx * dx + dy * dy < slop * slop && isHeaderViewUnder) {
                    settling = true;
                    if (dragOffset >= .38f && dragOffset <= .4f) {
                        CustomToast.showToast("拖拽试试");
                        settling = false;
                    } else {
                        slideHeaderTo(.4f);
                    }
                }
                break;
            }
        }
        // Consumes the event when it is on the header or anywhere in the description layout, so
        // other touches pass on.
        return isHeaderViewUnder && isTouchInView(headerView, (int) x, (int) y) || isTouchInView(descLayout, (int) x, (int)
                y);
    }

    /**
     * Shifts the local point by this view's screen origin and tests it against v's screen
     * rectangle, left and top inclusive, right and bottom exclusive.
     */
    private boolean isTouchInView(View v, int x, int y) {
        int[] vLocation = new int[2];
        v.getLocationOnScreen(vLocation);
        int[] myLocation = new int[2];
        this.getLocationOnScreen(myLocation);
        int detectX = myLocation[0] + x;
        int detectY = myLocation[1] + y;
        return !(detectX < vLocation[0] || detectX >= vLocation[0] + v.getWidth() || detectY < vLocation[1] || detectY
                >= vLocation[1] + v.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing each spec size as the desired size makes every mode below return that spec size,
        // so this view always takes the sizes it is given.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = resolveSizeAndState1(maxWidth, widthMeasureSpec, 0);
        int heightSize = resolveSizeAndState1(maxHeight, heightMeasureSpec, 0);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * UNSPECIFIED keeps size, AT_MOST caps it at the spec size and adds MEASURED_STATE_TOO_SMALL
     * when capped, and EXACTLY uses the spec size. The child state bits are then merged in.
     */
    public int resolveSizeAndState1(int size, int measureSpec, int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = size;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result | (childMeasuredState & MEASURED_STATE_MASK);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        dragRange = getHeight() - headerView.getHeight();
        headerView.layout(0, topPos, r, topPos + headerView.getMeasuredHeight());
        // The description starts at the header's bottom edge and extends to topPos + b, so it
        // moves with the header.
        descLayout.layout(0, topPos + headerView.getMeasuredHeight(), r, topPos + b);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == headerView;
        }

        @Override
        public void onViewPositionChanged(final View changedView, int left, int top, int dx, int dy) {
            // Runs for drags and for every settle frame; requestLayout lets onLayout re-place both
            // children.
            topPos = top;
            dragOffset = (float) top / dragRange;
            if (listener != null) {
                listener.onDragChanged(topPos, dragOffset);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topPos);
            placeholderView.setLayoutParams(params);
            requestLayout();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = getPaddingTop();

            // A downward fling goes to the bottom and an upward one to the top. With no vertical
            // velocity the header goes to the bottom only past offset 0.5.
            if (yvel > 0 || yvel == 0 && dragOffset > 0.5f) {
                top += dragRange;
            }

            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return dragRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            // The bottom bound is dragRange minus the header's bottom padding.
            final int bottomBound = getHeight() - headerView.getHeight() - headerView.getPaddingBottom();
            final int newTop = Math.min(Math.max(top, topBound), bottomBound);
            return newTop;
        }
    }

    /**
     * The method body is empty, so subclasses override only what they need.
     */
    public static abstract class DragListener {
        public void onDragChanged(int mTop, float mDrag) {
        }
    }
}
