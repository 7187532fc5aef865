/*
 * Makes the text labels of the score chart's two axes, one TextView per label, reusing a recycled
 * TextView when one is passed in. Vertical-axis labels show the value the LabelAdapter supplies
 * for the position; horizontal-axis labels ignore that value and number the positions from 1.
 */
package com.valrevio.kdtk.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fima.chartview.LabelAdapter;

/**
 * The labels of the score chart of a report: the left (vertical) axis shows the scores, the
 * bottom (horizontal) axis numbers the attempts.
 */
public class ChartLabelAdapter extends LabelAdapter {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    private final Context context;
    private final Orientation orientation;

    public ChartLabelAdapter(Context context, Orientation orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        label.setTextColor(Color.GRAY);
        label.setTextSize(10);
        // The value the chart supplies for this label position.
        double value = getItem(position);
        if (orientation == Orientation.VERTICAL) {
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            // Rounded to a whole number: 72.6 shows as 73 and 72.4 as 72.
            label.setText(String.valueOf((int) Math.round(value)));
        } else {
            label.setGravity(Gravity.CENTER);
            // The first attempt is labeled 1.
            label.setText(String.valueOf(position + 1));
        }
        return label;
    }
}
