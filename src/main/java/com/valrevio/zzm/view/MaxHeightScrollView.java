/*
 * A ScrollView whose height is capped at a maximum read from XML, or 150dp when none is given.
 * onMeasure swaps the parent's height spec for an AT_MOST spec at that cap. Shorter content wraps
 * its own height, and taller content stops at the cap and scrolls.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.zzm.R;

public class MaxHeightScrollView extends ScrollView {
    private int defaultMaxHeight;
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        defaultMaxHeight = DensityUtil.dp2px(150);
        maxHeight = defaultMaxHeight;
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // Index 0 is the first attribute of the MaxHeightScrollView styleable; when it is
            // absent, the 150dp default stays.
            maxHeight = styledAttrs.getDimensionPixelSize(0, defaultMaxHeight);
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is ignored. For example, with maxHeight 300px, content of
        // 500px measures 300 and scrolls, while content of 100px measures 100.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
