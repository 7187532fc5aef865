/*
 * Keeps text on one line and, when it is at least as wide as the content area, scrolls it left in
 * an endless loop. setText and onSizeChanged call updateScrollState, which decides overflowing and
 * works out the distance and duration of a round. startScroll posts a delayed message, the handler
 * starts the Scroller, and computeScroll calls startScroll again once a round ends. onDraw paints
 * a second copy of the text one scroll distance to the right, so the end of a round looks the same
 * as its start.
 */
package com.valrevio.kdtk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 解决TextView中比较长的字符串，部分内容只能显示出一部分的问题。滚动文字文字，单行显示，文字要是比控件的宽，
 * 就显示部分文字，滚动显示
 */
public class ScrollTextView extends TextView {
    private static final String TAG = "ScrollTextView";
    private Scroller scroller;

    // 滚动速度
    private int velocity;
    // 滚动一轮后的停顿时间
    private int scrollPauseTime;
    // 首尾文字至中间预留的滚动段落距离
    private int distanceBetweenStartAndEnd;
    // overflowing: 文字超出一行，可以滚动
    private boolean overflowing;
    // 一轮滚动的时长
    private int scrollDuration;

    // 一轮滚动的距离
    private int scrollDistance;

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine(); // Override any android:singleLine XML properties for our autoscroll logic.
        setEllipsize(null); // Override any android:ellipsize XML properties for our autoscroll logic.
        setHorizontallyScrolling(true); // Override any android:horizontalyScrolling XML properties for our autoscroll logic.
        scroller = new Scroller(context, new LinearInterpolator()); // This is used to create the scrolling behavior.
        setScroller(scroller);
        // Defaults: velocity 50 dp used in the duration formula, a pause of 500 ms passed to
        // sendMessageDelayed, and a 50 dp gap between the end of the text and its repeated copy.
        velocity = 50;
        scrollPauseTime = 500;
        distanceBetweenStartAndEnd = 50;
    }

    public ScrollTextView(Context context) {
        this(context, null);
    }

    /**
     * 测量字符串总宽度
     */
    private int measureTextWidth() {
        String text = getText().toString();
        return (int) getPaint().measureText(text);
    }

    private void updateScrollState(int width) {
        if (width == 0) {// width is not set yet.
            return;
        }
        final int STANDARD_PIXEL_DENSITY = 2500;
        // 获得总长度
        int textWidth = measureTextWidth();
        // Text exactly as wide as the content area also counts as overflowing.
        if (textWidth >= (width - getPaddingLeft() - getPaddingRight())) {// 文字超出一行，可以滚动
            overflowing = true;
            scrollDistance = d2p(getContext(), this.distanceBetweenStartAndEnd) + textWidth;
            // Integer arithmetic. Example at density 2: 600 px of text plus a 50 dp (100 px) gap
            // gives scrollDistance 700; velocity 50 dp is 100 px, so duration = 700 * 2500 / 100 =
            // 17500 ms.
            scrollDuration = ((scrollDistance * STANDARD_PIXEL_DENSITY) / d2p(getContext(),
                    velocity));
        } else {// Since the text fits perfectly onscreen, no auto-scroll behaviour is necessary.
            overflowing = false;
            scrollDistance = 0;
            // The pause stays 0 after this until setScrollPauseTime is called again.
            scrollPauseTime = 0;
            stopScroll();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // 一轮滚动结束后重新开始
        if (!scroller.computeScrollOffset()) {
            // The Scroller is also idle before the first round, so the first draw starts the loop;
            // each draw while it is idle reposts the delayed start, which restarts the pause.
            startScroll();
        }
    }

    public int getDistanceBetweenStartAndEnd() {
        return distanceBetweenStartAndEnd;
    }

    public int getScrollPauseTime() {
        return scrollPauseTime;
    }

    public int getVelocity() {
        return velocity;
    }

    // 文字超出一行时，在滚动距离之后再绘制一份文字，形成首尾相接的效果
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (overflowing) {
            canvas.save();
            // The copy starts scrollDistance past the text's start, so when scrollX reaches
            // scrollDistance it sits exactly where the original began.
            canvas.translate(getPaddingLeft() + scrollDistance, getPaddingTop());
            canvas.clipRect(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
            getLayout().draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScrollState(w);
    }

    public void setDistanceBetweenStartAndEnd(int distance) {
        distanceBetweenStartAndEnd = distance;
    }

    public void setScrollPauseTime(int pausetime) {
        scrollPauseTime = pausetime;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Re-measured with the new text; a width of 0 before layout is skipped, and onSizeChanged
        // runs the check later.
        updateScrollState(getWidth());
    }

    public void setVelocity(int v) {
        if (velocity != v) {
            // Only redraws; scrollDuration picks up the new velocity the next time
            // updateScrollState runs, on a text or size change.
            velocity = v;
            invalidate();
        }
    }

    @SuppressLint("NewApi")
    public void startScroll() {
        // Drops any pending start, so at most one start is queued.
        scrollHandler.removeCallbacksAndMessages(null);
        if (overflowing) {// 仅当文字超出一行，可以滚动才进行滚动操作，否则，当前显示则是完整内容
            if (!scroller.isFinished()) {// 已经在滚动了，停止它，从头开始
                this.setScrollX(0);
                scroller.forceFinished(true);
            }
            Message msg = scrollHandler.obtainMessage();
            // Distance and duration are copied into the message now, so changes made after posting
            // apply from the next round.
            msg.arg1 = scrollDistance;
            msg.arg2 = scrollDuration;
            // 停顿后从位置0开始向右滚动指定距离
            scrollHandler.sendMessageDelayed(msg, scrollPauseTime);
        }
    }

    /**
     * Created on the constructing thread's looper; it starts each round from scrollX 0, and
     * invalidate makes computeScroll advance it.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int startX = 0;
            int scrollDis = msg.arg1;
            int duration = msg.arg2;
            scroller.startScroll(startX, 0, scrollDis, 0, duration);
            invalidate();
        }
    };

    @SuppressLint("NewApi")
    public void stopScroll() {
        scrollHandler.removeCallbacksAndMessages(null);
        // Back to the start, also in the pause after a round, where the scroller has finished
        // and scrollX still sits at the full distance.
        this.setScrollX(0);
        if (!scroller.isFinished()) {// 已经在滚动了，停止它
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * 转换dp到Px
     */
    public static int d2p(Context context, int dpValue) {
        // Example: 50 dp at density 1.5 gives 75 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
    }
}
