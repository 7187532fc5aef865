/*
 * Stand-in for ChartView's ChartView (not served): only the members the app calls. A view with a
 * column of labels on the left (placed by their values, smallest at the bottom), a row of labels
 * along the bottom (spread evenly), evenly spaced horizontal grid lines and the series drawn as
 * lines over the plot area between them.
 */
package com.fima.chartview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out label views made by the two adapters around a plot rectangle, then draws the grid and
 * the series inside it. Any adapter change reaches the shared observer, which rebuilds every child
 * view; each child is measured at its natural size, and the plot becomes the space right of the
 * widest left label and above the tallest bottom label. Left labels are centered at heights
 * proportional to their values between the minimum and maximum, or spaced evenly when all values
 * are equal, and clamped inside the view; bottom labels are centered in equal columns. Series draw
 * with the canvas clipped to the plot and its origin moved to the plot's top left corner.
 */
public class ChartView extends ViewGroup {
    private final List<d_2> series = new ArrayList<d_2>();
    private final List<View> leftLabels = new ArrayList<View>();
    private final List<View> bottomLabels = new ArrayList<View>();
    private final Paint gridPaint = new Paint();
    private final Rect plot = new Rect();
    private final DataSetObserver labelsChanged = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildLabels();
        }

        @Override
        public void onInvalidated() {
            rebuildLabels();
        }
    };
    private LabelAdapter leftAdapter;
    private LabelAdapter bottomAdapter;
    private int gridLines;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1f);
    }

    /** The number of horizontal grid lines drawn between the bottom and the top of the plot. */
    public void setGridLinesVertical(int count) {
        gridLines = Math.max(0, count);
        invalidate();
    }

    public void setLeftLabelAdapter(LabelAdapter adapter, List<Double> values) {
        leftAdapter = swap(leftAdapter, adapter);
        if (adapter != null) {
            adapter.setValues(values);
        }
        rebuildLabels();
    }

    public void setBottomLabelAdapter(LabelAdapter adapter) {
        bottomAdapter = swap(bottomAdapter, adapter);
        rebuildLabels();
    }

    public void addSeries(d_2 line) {
        if (line != null) {
            series.add(line);
            invalidate();
        }
    }

    private LabelAdapter swap(LabelAdapter old, LabelAdapter now) {
        if (old != null && old != now) {
            old.unregisterDataSetObserver(labelsChanged);
        }
        if (now != null && now != old) {
            now.registerDataSetObserver(labelsChanged);
        }
        return now;
    }

    private void rebuildLabels() {
        removeAllViews();
        fill(leftAdapter, leftLabels);
        fill(bottomAdapter, bottomLabels);
        requestLayout();
        invalidate();
    }

    private void fill(LabelAdapter adapter, List<View> views) {
        views.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View label = adapter.getView(i, null, this);
            if (label != null) {
                addView(label, generateDefaultLayoutParams());
                views.add(label);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
        int fallbackHeight = Math.round(200 * getResources().getDisplayMetrics().density) + tallest(bottomLabels);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(getSuggestedMinimumHeight(), fallbackHeight), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        plot.set(widest(leftLabels), 0, width, height - tallest(bottomLabels));

        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < leftLabels.size(); i++) {
            double v = leftAdapter.getItem(i);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        for (int i = 0; i < leftLabels.size(); i++) {
            View label = leftLabels.get(i);
            float share = max > min ? (float) ((leftAdapter.getItem(i) - min) / (max - min))
                    : (leftLabels.size() > 1 ? i / (float) (leftLabels.size() - 1) : 0f);
            int centerY = Math.round(plot.bottom - share * plot.height());
            int top = clamp(centerY - label.getMeasuredHeight() / 2, 0, height - label.getMeasuredHeight());
            int left = plot.left - label.getMeasuredWidth();
            label.layout(left, top, left + label.getMeasuredWidth(), top + label.getMeasuredHeight());
        }
        for (int i = 0; i < bottomLabels.size(); i++) {
            View label = bottomLabels.get(i);
            int centerX = Math.round(plot.left + (i + 0.5f) * plot.width() / bottomLabels.size());
            int left = clamp(centerX - label.getMeasuredWidth() / 2, 0, width - label.getMeasuredWidth());
            label.layout(left, plot.bottom, left + label.getMeasuredWidth(), plot.bottom + label.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, gridPaint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, gridPaint);
        for (int i = 1; i <= gridLines; i++) {
            float y = plot.bottom - i * plot.height() / (float) (gridLines + 1);
            canvas.drawLine(plot.left, y, plot.right, y, gridPaint);
        }
        int saved = canvas.save();
        canvas.clipRect(plot);
        canvas.translate(plot.left, plot.top);
        for (d_2 line : series) {
            line.draw(canvas);
        }
        canvas.restoreToCount(saved);
    }

    private static int widest(List<View> views) {
        int most = 0;
        for (View v : views) {
            most = Math.max(most, v.getMeasuredWidth());
        }
        return most;
    }

    private static int tallest(List<View> views) {
        int most = 0;
        for (View v : views) {
            most = Math.max(most, v.getMeasuredHeight());
        }
        return most;
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}
