package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A screen's navigation bar: back on the left, the title, and one action on the right. A subclass
 * names its layout and the ids of the three views in it; the bar finds them when it is made.
 */
public abstract class BaseNaviBar extends BaseCustomView {

    protected View backView;
    protected TextView titleView;
    protected View rightView;

    public BaseNaviBar(Context context) {
        super(context);
    }

    public BaseNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNaviBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, getLayoutId(), this);
        backView = findViewById(getLeftId());
        titleView = (TextView) findViewById(getTitleId());
        rightView = findViewById(getRightId());
    }

    /**
     * The right action and back hear listener; a subclass that handles back itself binds only the
     * right action.
     */
    public void bindActions(OnClickListener listener) {
        backView.setOnClickListener(listener);
        rightView.setOnClickListener(listener);
    }

    public void renderTitle(String title) {
        titleView.setText(title);
    }

    public void renderTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    protected abstract int getLayoutId();

    public abstract int getTitleId();

    public abstract int getRightId();

    public abstract int getLeftId();
}
