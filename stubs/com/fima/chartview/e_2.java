/* Stand-in for ChartView's obfuscated e_2 (not served): a line series, its points joined in the order added. */
package com.fima.chartview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Strokes one path through the points in order; a single point becomes a dot, and no points draw
 * nothing.
 */
public class e_2 extends d_2 {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public e_2() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1f);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    public void setLineWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    void draw(Canvas canvas) {
        List<a_2> points = points();
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        if (points.size() == 1) {
            canvas.drawPoint(points.get(0).x, points.get(0).y, paint);
        } else {
            canvas.drawPath(path, paint);
        }
    }
}
