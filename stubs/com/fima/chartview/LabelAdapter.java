/*
 * Stand-in for ChartView's label adapter type (not served). The app's ChartLabelAdapter (missing
 * from the tree) is passed to ChartView.setLeftLabelAdapter/setBottomLabelAdapter; this is the type
 * those take. It holds the axis values (the chart hands the left axis its values) and leaves
 * getView, one label view per value, to the subclass.
 */
package com.fima.chartview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class LabelAdapter extends BaseAdapter {
    private final List<Double> values = new ArrayList<Double>();

    public void setValues(List<Double> newValues) {
        values.clear();
        if (newValues != null) {
            values.addAll(newValues);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Double getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
