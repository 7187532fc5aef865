package com.valrevio.learning.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Base of the ring-shaped progress bars: a determinate ProgressBar (0 to getMax(), 100 unless
 * set) that a subclass draws itself with paint, as a background ring (bgColor, bgStrokeWidth) and a
 * progress arc (progressColor, progressStrokeWidth).
 */
public class BaseRoundProgressBar extends ProgressBar {

    protected Context context;
    protected Paint paint = new Paint();
    protected int bgColor = Color.parseColor("#33FFFFFF");
    protected int progressColor = Color.parseColor("#FDBE00");
    protected int bgStrokeWidth;
    protected int progressStrokeWidth;

    public BaseRoundProgressBar(Context context) {
        this(context, null);
    }

    public BaseRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        this.context = context;
        setIndeterminate(false);
        setMax(100);
        bgStrokeWidth = dp(4);
        progressStrokeWidth = dp(6);
    }

    protected int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int sp(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
