/* Stand-in: Android-PickerView's WheelView (not served) under the name the app's code uses, with its divider-type enum under the obfuscated name b_2; a small working wheel: drag to move, the middle row is the chosen item. */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll wheel of text rows, five rows tall, each row 2.2 times the text size: dragging shifts
 * offset, and every half row crossed moves current one item, stopping at the list ends. The middle
 * row uses the center color between two divider lines, which span the view or, with WRAP, the
 * chosen text plus a quarter row. On release the offset returns to zero at once and the listener
 * gets current even if it did not change, unlike the library's wheel, which keeps scrolling after
 * a fling and eases onto the nearest row.
 */
public class WheelView extends View {

    /** Divider type: lines across the whole wheel, or only as wide as the chosen text. */
    public enum b_2 {
        FILL, WRAP
    }

    /** Told when the chosen row changes. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<String>();
    private int current;
    private float offset;
    private float lastY;
    private int centerColor = 0xFF2A2A2A;
    private int outerColor = 0xFFA8A8A8;
    private b_2 dividerType = b_2.FILL;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        current = Math.max(0, Math.min(current, this.items.size() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        current = Math.max(0, Math.min(index, items.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        centerColor = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        outerColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerType(b_2 type) {
        dividerType = type == null ? b_2.FILL : type;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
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
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = current + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = middle + i * row - offset;
            textPaint.setColor(Math.abs(y - middle) < row / 2 ? centerColor : outerColor);
            canvas.drawText(items.get(index), x, y - baseline, textPaint);
        }
        float left = 0;
        float right = getWidth();
        if (dividerType == b_2.WRAP && current < items.size()) {
            float half = textPaint.measureText(items.get(current)) / 2f + row / 4f;
            left = x - half;
            right = x + half;
        }
        canvas.drawLine(left, middle - row / 2, right, middle - row / 2, dividerPaint);
        canvas.drawLine(left, middle + row / 2, right, middle + row / 2, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                while (offset > row / 2 && current < items.size() - 1) {
                    current++;
                    offset -= row;
                }
                while (offset < -row / 2 && current > 0) {
                    current--;
                    offset += row;
                }
                offset = Math.max(-row / 2, Math.min(row / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(current);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
