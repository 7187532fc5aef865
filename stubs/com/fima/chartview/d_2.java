/*
 * Stand-in for ChartView's obfuscated d_2 (not served): a series of points drawn on a chart, with
 * its point type a_2. Points are in pixels of the chart's plot area, y growing downward.
 */
package com.fima.chartview;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class d_2 {

    /** One point of a series. */
    public static class a_2 {
        final float x;
        final float y;

        public a_2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private final List<a_2> points = new ArrayList<a_2>();

    public void addPoint(a_2 point) {
        if (point != null) {
            points.add(point);
        }
    }

    List<a_2> points() {
        return Collections.unmodifiableList(points);
    }

    /** Draws the series on a canvas whose origin is the plot area's top left corner. */
    abstract void draw(Canvas canvas);
}
