package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Custom view on a FrameLayout. Each constructor calls init(context, attrs), which by default
 * calls initView and then initViews: a subclass inflates its layout and finds its views in one of
 * them, or takes over init itself.
 */
public class BaseCustomView extends FrameLayout {

    public BaseCustomView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * attrs is null when the view is made in code.
     */
    protected void init(Context context, AttributeSet attrs) {
        initView(context, attrs);
        initViews(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
    }

    protected void initViews(Context context, AttributeSet attrs) {
    }
}
