package com.valrevio.kdtk.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Styled text, and sizing a grid to its content.
 */
public class SpanUtil {

    private SpanUtil() {
    }

    /**
     * The text with characters start to end (exclusive) in the colour ("#RRGGBB").
     */
    public static SpannableString getForegroundColorSpan(Context context, String text, int start, int end, String color) {
        return getForegroundColorSpan(context, text, start, end, Color.parseColor(color));
    }

    /**
     * The text with characters start to end (exclusive) in the colour (an ARGB int).
     */
    public static SpannableString getForegroundColorSpan(Context context, String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The text with characters start to end (exclusive) at the size in sp.
     */
    public static SpannableString getSizeSpanSpToPx(Context context, String text, int start, int end, int sp) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(sp2px(context, sp)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Height the grid needs to show all its cells in rows of columns, measured from its first cell
     * and its vertical spacing; 0 when it has no adapter or no cells.
     */
    public static int getGridViewHeightBasedOnChildren(GridView gridView, int columns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0 || columns <= 0) {
            return 0;
        }
        View cell = adapter.getView(0, null, gridView);
        cell.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rows = (adapter.getCount() + columns - 1) / columns;
        int spacing = gridView.getVerticalSpacing();
        return rows * cell.getMeasuredHeight() + (rows - 1) * spacing
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
    }
}
