/*
 * Draws a pill-shaped progress bar. It paints a rounded background, then a rounded fill as wide as
 * progress/max of the view, then diagonal stripes that shift right on each frame. The stripes are
 * drawn with SRC_ATOP in an offscreen layer, so they show only on the fill. Each onDraw moves the
 * stripe offset and, outside the layout editor, posts the next frame 125 ms later, about eight
 * frames a second. Setters only store values, and the next frame picks them up.
 */
package com.valrevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveProgressBar extends View {

    /**
     * Starts at 0, which draws no fill at all.
     */
    private int max;
    private int progress = 0;

    private Paint paint = new Paint();
    private int backColor = 0xffb8d7c7;
    private int bottomProgressColor = 0xff53d292;
    private int topProgressColor = 0xff6ad59e;

    private RectF backRect = new RectF();
    private RectF progressRect = new RectF();

    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    /**
     * 5 dp in pixels. It is also the stripe stroke width and the shift per frame, and waveLength
     * is three steps.
     */
    private float waveStep;
    private float waveLength;
    private float waveOffset;
    private float waveStrokeWidth;

    public WaveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        waveStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        waveLength = 3 * waveStep;
        waveStrokeWidth = waveStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the height makes the ends fully round; it is computed in int, so e.g. a height of
        // 25 gives 12.
        float radius = getHeight() / 2;
        paint.setAntiAlias(true);
        backRect.right = getWidth();
        backRect.bottom = getHeight();
        progressRect.bottom = backRect.bottom;
        if (max > 0) {
            // E.g. width 300, progress 40 and max 100 put the right edge at 120.
            progressRect.right = backRect.right * ((float) progress / max);
        } else {
            progressRect.right = progressRect.left;
        }

        paint.setXfermode(null);

        paint.setColor(backColor);
        canvas.drawRoundRect(backRect, radius, radius, paint);

        // A fill no wider than the height, one full circle, is skipped, so small progress shows
        // only the background.
        if (progressRect.right > getHeight()) {

            // The offscreen layer lets SRC_ATOP blend the stripes only with the fill drawn inside
            // it, not with the background.
            int sc = canvas.saveLayer(0, 0, getWidth(), this.getHeight(), null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            paint.setXfermode(null);

            paint.setColor(bottomProgressColor);
            canvas.drawRoundRect(progressRect, radius, radius, paint);

            // The layout editor preview uses MULTIPLY instead.
            if (isInEditMode()) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            } else {
                paint.setXfermode(xfermode);
            }
            paint.setColor(topProgressColor);
            paint.setStrokeWidth(waveStrokeWidth);
            // Starts one wave length left of the offset, so the first stripe covers the left edge.
            // Each line runs from bottom left to top right across one wave length.
            for (float start = waveOffset - waveLength; start < progressRect.right; start += waveLength) {
                canvas.drawLine(start, progressRect.bottom, start + waveLength, progressRect.top, paint);
            }

            if (!isInEditMode()) {
                canvas.restoreToCount(sc);
            }
        }

        // E.g. step 10 px and length 30: the offset goes 0, 10, 20, then reaches 30 and resets to
        // 0.
        waveOffset += waveStep;
        if (waveOffset >= waveLength) {
            waveOffset = 0;
        }

        if (!isInEditMode()) {
            postInvalidateDelayed(125);
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void setBackgroundColor(int backColor) {
        // Replaces View's behaviour: the colour fills only the rounded shape, not the view
        // background. No redraw is requested; the next frame applies it.
        this.backColor = backColor;
    }

    public void setBottomProgressColor(int bottomProgressColor) {
        this.bottomProgressColor = bottomProgressColor;
    }

    public void setTopProgressColor(int topProgressColor) {
        this.topProgressColor = topProgressColor;
    }
}
