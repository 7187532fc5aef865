package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Custom view on a RelativeLayout. Each constructor calls initView(context, attrs), where a
 * subclass inflates its layout and finds its views.
 */
public class BaseRelativeView extends RelativeLayout {

    public BaseRelativeView(Context context) {
        super(context);
        initView(context, null);
    }

    public BaseRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BaseRelativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
    }
}
