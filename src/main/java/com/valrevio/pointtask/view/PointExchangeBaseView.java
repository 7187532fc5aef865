package com.valrevio.pointtask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.pointtask.R;

/**
 * A row of the points exchange: what is got (icon, learnGoldView), what it costs (integralView) and
 * the button that exchanges (exchangeButton). The row's layout is inflated and its views found in
 * initView; initViews() then lets a subclass adjust them.
 */
public class PointExchangeBaseView extends BaseCustomView {

    protected ImageView iconView;
    protected TextView learnGoldView;
    protected TextView integralView;
    protected ButtonWithLoading exchangeButton;

    public PointExchangeBaseView(Context context) {
        super(context);
    }

    public PointExchangeBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointExchangeBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_point_exchange_item, this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        learnGoldView = (TextView) findViewById(R.id.tv_learn_gold);
        integralView = (TextView) findViewById(R.id.tv_integral);
        exchangeButton = (ButtonWithLoading) findViewById(R.id.btn_exchange);
        initViews();
    }

    /**
     * Runs once the row's views are found.
     */
    protected void initViews() {
    }
}
