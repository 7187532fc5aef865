package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Custom view on a LinearLayout. Each constructor calls init(context, attrs), which by default
 * calls initView: a subclass inflates its layout and finds its views there, or takes over init
 * itself (calling super.init first where it wants both).
 */
public class BaseLinearView extends LinearLayout {

    public BaseLinearView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseLinearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * attrs is null when the view is made in code.
     */
    protected void init(Context context, AttributeSet attrs) {
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
    }
}
