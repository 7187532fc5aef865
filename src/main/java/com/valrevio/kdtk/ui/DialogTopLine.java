/*
 * Draws a one-pixel white line along the bottom of a short view, with an upward triangle on it
 * once renderCenter has given a position. renderCenter turns a screen x into a view x and redraws;
 * onMeasure makes the view just tall enough for the triangle and the line.
 */
package com.valrevio.kdtk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The top edge of a panel dropped from a button: a line with a small notch pointing up at the
 * button (renderCenter gives the button's middle on screen).
 */
public class DialogTopLine extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path notch = new Path();
    private final float notchSize;
    /**
     * In view coordinates; -1 means no notch has been asked for, so only the line is drawn.
     */
    private int centerX = -1;

    public DialogTopLine(Context context) {
        this(context, null);
    }

    public DialogTopLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight dp in pixels; at density 2 it is 16 px, so the notch is 32 px wide at its base and
        // 16 px tall.
        notchSize = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Points the notch at screen x centerX.
     */
    public void renderCenter(int centerX) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Uses the view's screen position at the time of the call; the notch does not follow if
        // the view moves later.
        this.centerX = centerX - location[0];
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Notch height plus one pixel for the line: 16 px notch gives a 17 px view.
        int height = Math.round(notchSize + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = getHeight();
        canvas.drawRect(0, bottom - 1, getWidth(), bottom, paint);
        // A target left of the view gives a negative x, and then no notch is drawn.
        if (centerX >= 0) {
            notch.reset();
            notch.moveTo(centerX - notchSize, bottom);
            notch.lineTo(centerX, bottom - notchSize);
            notch.lineTo(centerX + notchSize, bottom);
            notch.close();
            canvas.drawPath(notch, paint);
        }
    }
}
