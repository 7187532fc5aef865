/*
 * Shows one point-exchange offer: an icon, a learn-gold amount, a points price and an exchange
 * button, built on the child views that PointExchangeBaseView provides. initView reads the icon,
 * gold amount and price from XML attributes and keeps the price in points. initViews resizes and
 * restyles the inherited children. render compares a balance against that price to enable the
 * button or show the lack-of-points label, and tags the button with the price so the listener set
 * through setOnClickListener can read it.
 */
package com.valrevio.pointtask.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.SpanUtil;
import com.valrevio.mediator.ResourceHelper;
import com.valrevio.pointtask.R;

public class PointExchangeItemView extends PointExchangeBaseView {
    /**
     * Price of this offer in points, read from the point_exchange_integral attribute; stays 0 when
     * the view is built without attributes.
     */
    private int points;

    public PointExchangeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PointExchangeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointExchangeItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PointExchangeItemView, 0, 0);
            // -1 marks a missing icon attribute, in which case the image keeps whatever the base
            // layout gave it.
            int icon = typedArray.getResourceId(R.styleable.PointExchangeItemView_point_exchange_icon, -1);
            if (icon != -1) {
                this.iconView.setImageResource(icon);
            }
            int learnGold = typedArray.getInteger(R.styleable.PointExchangeItemView_point_exchange_learn_gold, 0);
            this.learnGoldView.setText(ResourceHelper.getString(R.string.learn_gold_val, learnGold));
            this.points = typedArray.getInteger(R.styleable.PointExchangeItemView_point_exchange_integral, 0);
            this.integralView.setText(buildIntegralText(ResourceHelper.getString(R.string.integral_val, this.points)));
            typedArray.recycle();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Clicks are attached to the exchange button, not the whole row, so only the button
        // reacts.
        this.exchangeButton.setOnClickListener(l);
    }

    @Override
    protected void initViews() {
        super.initViews();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.iconView.getLayoutParams();
        // The icon is fixed at 57 by 54 dp, converted to pixels for the current screen density.
        lp.width = DensityUtil.dp2px(57);
        lp.height = DensityUtil.dp2px(54);
        this.iconView.setLayoutParams(lp);

        this.exchangeButton.render(R.string.immediate_exchange);
        this.exchangeButton.getButton().setBackgroundColor(Color.TRANSPARENT);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_container);
        lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        lp.leftMargin = DensityUtil.dp2px(15);
        linearLayout.setLayoutParams(lp);

        this.learnGoldView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        this.integralView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    public void render(long balance) {

        // The price is stored as an Integer tag so a click handler can read it from the view it
        // receives.
        this.exchangeButton.setTag(this.points);
        // Example: a price of 500 with a balance of 499 disables the button and shows the
        // lack-of-point text; a balance of 500 enables it with the exchange text.
        boolean pointEnough = balance >= this.points;
        this.exchangeButton.setEnabled(pointEnough);
        this.exchangeButton.render(pointEnough ? R.string.immediate_exchange : R.string.lack_of_point);
    }

    private SpannableStringBuilder buildIntegralText(String text) {
        // Only the formatted price is colored with color_fa3b3b; the exchange label is appended
        // after it without a span.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        SpannableString spanSize = SpanUtil.getForegroundColorSpan(
                AndroidBase.getBaseContext(), text, 0, text.length(), ResourceHelper.getColor(R.color.color_fa3b3b));
        spanBuilder.append(spanSize);
        spanBuilder.append(ResourceHelper.getString(R.string.exchange));
        return spanBuilder;
    }
}
