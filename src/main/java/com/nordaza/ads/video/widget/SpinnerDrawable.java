/*
 * Draws a loading spinner: a round-capped white 270 degree arc that turns once a second while
 * started. start schedules a frame runnable through the drawable's callback every 16 ms. Each
 * frame advances the angle and invalidates, and rescheduling ends once running is false. Hiding
 * the drawable stops it.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.nordaza.ads.commonlib.util.AdUtils;

/**
 * 加载中的旋转圆弧：一段 270° 的白色圆弧，每秒转一圈。隐藏时停转。
 */
public class SpinnerDrawable extends Drawable implements Animatable {

    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle = 0;
    private boolean running = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Each frame adds 360 * 16 / 1000 = 5.76 degrees, so about 62.5 frames make one turn;
            // the modulo keeps angle in [0, 360).
            angle = (angle + 360f * FRAME_MS / 1000f) % 360f;
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }
    };

    public SpinnerDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(AdUtils.dip2px(context, 4));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        // The stroke's outer edge spans the middle half of the shorter side: for a 100 px square
        // with a 4 px stroke, inset = 2 + 25 = 27, the oval runs 27 to 73, and the stroke reaches
        // 25 to 75.
        float inset = paint.getStrokeWidth() / 2 + size / 4;
        float left = bounds.exactCenterX() - size / 2 + inset;
        float top = bounds.exactCenterY() - size / 2 + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(oval, angle, 270, false, paint);
    }

    @Override
    public void start() {
        // Removing any pending frame first keeps repeated start calls from running two frame
        // chains at once.
        unscheduleSelf(frame);
        running = true;
        scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (!visible) {
            stop();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
