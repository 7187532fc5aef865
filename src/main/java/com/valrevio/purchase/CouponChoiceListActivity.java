/*
 * Hosts the coupon list used for choosing a coupon. It sets the container layout and title, turns
 * the header option into a question icon that opens the coupon rules page, and places a
 * CouponListFragment built from the intent extras.
 */
package com.valrevio.purchase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.FeedbackNavigator;

/**
 * 优惠券选择
 */
public class CouponChoiceListActivity extends BaseActivity3 implements
        View.OnClickListener {
    private TextView optionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setHeadTitle(getString(R.string.coupon));

        // 设置选项按钮
        setupOptionView();

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                    CouponListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

    /***
     *  设置选项按钮
     */
    private void setupOptionView(){
        optionView = (TextView) findViewById(R.id.option);
        optionView.setVisibility(View.VISIBLE);
        // The text is cleared so only the question drawable shows in the option view.
        optionView.setText("");
        DrawableUtil.setDrawables(optionView, R.drawable.ic_question, 2);
        optionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(R.id.option == v.getId()){
            FeedbackNavigator.toWebActivityForAppText(this, getString(R.string.use_rule), getString(R.string.coupon_explain));
        }
    }
}
