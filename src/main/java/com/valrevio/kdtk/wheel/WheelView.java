/*
 * Shows a scrollable column of its adapter's texts and keeps one index, current, plus a pixel
 * offset for a drag in progress. onDraw lays rows out around the middle by current and offset.
 * onTouchEvent adds finger movement to offset and moves current one item for each half row passed,
 * wrapping on a cyclic wheel and stopping at the ends otherwise. On release the offset is dropped,
 * so the wheel rests on current without animation. setAdapter and setCurrentItem both reset the
 * offset and keep current inside the item range.
 */
package com.valrevio.kdtk.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel to pick one of its adapter's items: drag it up or down, the row in the middle is the
 * one chosen. A cyclic wheel goes on from the last item to the first and back.
 */
public class WheelView extends View {

    /**
     * Sets the measured height in rows; onDraw also paints one extra row above and one below, so
     * rows sliding in during a drag are already drawn.
     */
    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelViewNumAdapter<?> adapter;
    private boolean cyclic;
    /**
     * Index of the chosen item, kept within 0 to count() - 1 (0 when the adapter is empty).
     */
    private int current;
    /**
     * Pixels the wheel has been dragged past current; positive when the finger moved up. It is
     * zero whenever no drag is going on.
     */
    private float offset;
    private float lastY;
    private int centerColor = 0xFF2A2A2A;
    private int outerColor = 0xFFA8A8A8;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        dividerPaint.setColor(0xFFD5D5D5);
    }

    public void setAdapter(WheelViewNumAdapter<?> adapter) {
        this.adapter = adapter;
        // Clamps rather than wraps, even on a cyclic wheel. With an empty adapter, count() - 1 is
        // -1, min gives -1 and max lifts it to 0.
        current = Math.max(0, Math.min(current, count() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelViewNumAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        // Wraps or clamps by the cyclic flag: with 12 items, 13 becomes 1 and -1 becomes 11 on a
        // cyclic wheel, while -1 becomes 0 otherwise.
        current = normalize(index);
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The index within the items (wrapped on a cyclic wheel, held at the ends otherwise). */
    private int normalize(int index) {
        int n = count();
        if (n == 0) {
            return 0;
        }
        if (cyclic) {
            // Java's % keeps the sign of the dividend, so a negative index is lifted by adding n:
            // -1 % 12 is -1, plus 12 is 11, and 11 % 12 is 11.
            return ((index % n) + n) % n;
        }
        return Math.max(0, Math.min(index, n - 1));
    }

    private float rowHeight() {
        // With 18sp text and a scaledDensity of 2 the text is 36px and a row is 79.2px, which
        // makes the wanted height 396px.
        return textPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float middle = getHeight() / 2f;
        float x = getWidth() / 2f;
        // ascent is negative, so this is the offset from the baseline to the middle of the glyphs;
        // subtracting it from y centres each text on its row line.
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2f;
        int n = count();
        // i runs from -3 to 3, since VISIBLE_ROWS / 2 is 2. The n > 0 test means an empty adapter
        // draws only the dividers.
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1 && n > 0; i++) {
            int index = current + i;
            // Out-of-range rows are skipped before normalize, which would otherwise clamp them and
            // repeat the first or last item.
            if (!cyclic && (index < 0 || index >= n)) {
                continue;
            }
            index = normalize(index);
            float y = middle + i * row - offset;
            // Only the row within half a row of the middle, between the two dividers, takes the
            // centre colour.
            textPaint.setColor(Math.abs(y - middle) < row / 2 ? centerColor : outerColor);
            canvas.drawText(adapter.getItemText(index), x, y - baseline, textPaint);
        }
        canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, dividerPaint);
        canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                // Each loop pass moves one item per row of offset. With 79.2px rows and an offset
                // of 100, one step leaves 20.8. At a non-cyclic end the loop stops, and offset can
                // grow past half a row until release.
                while (offset > row / 2 && (cyclic || current < count() - 1)) {
                    offset -= row;
                    current = normalize(current + 1);
                }
                while (offset < -row / 2 && (cyclic || current > 0)) {
                    offset += row;
                    current = normalize(current - 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any part-row drag is discarded, so the wheel snaps to current.
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
