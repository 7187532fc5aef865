/*
 * Lets the user choose between two payment ways when an amount is owed, and remembers the choice.
 * The view stays hidden until init receives a positive amount; init then shows the formatted
 * amount and checks the box saved under DEFAULT_PAY_WAY_KEY. Taps on either row check its box,
 * clear the other one and store the new choice, and getPayWay reports the checked option.
 */
package com.valrevio.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

public class ThirdPayView extends LinearLayout implements View.OnClickListener {

    /**
     * Shared-preference key under which onClick stores the last chosen pay way and from which init
     * reads it.
     */
    private static String DEFAULT_PAY_WAY_KEY = "default_pay_way";
    /**
     * Integer values stored under the key and returned by getPayWay.
     */
    public static Integer PAY_WAY_ALI = 1;
    public static Integer PAY_WAY_WECHAT = 2;

    private TextView oweText;
    private View aliPayLayout;
    private CheckBox aliCheckBox;
    private View wechatPayLayout;
    private CheckBox wechatCheckBox;

    public ThirdPayView(Context context) {
        super(context);
        initView(context);
    }

    public ThirdPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThirdPayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    private void initView(Context context) {

        inflate(context, R.layout.view_third_pay, this);

        oweText = (TextView)findViewById(R.id.tv_owe);
        aliPayLayout = findViewById(R.id.rl_ali_pay);
        aliCheckBox = (CheckBox) findViewById(R.id.checkbox_ali);
        wechatPayLayout = findViewById(R.id.rl_wechat_pay);
        wechatCheckBox = (CheckBox) findViewById(R.id.checkbox_wechat);

        // 复选框本身不可点击，由外层布局切换
        aliCheckBox.setClickable(false);
        aliCheckBox.setLongClickable(false);
        wechatCheckBox.setClickable(false);
        wechatCheckBox.setLongClickable(false);

        aliPayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);

        // Hidden until init is called with an amount above zero.
        setVisibility(View.GONE);
    }

    /**
     * The amount is formatted through UiUtils.fen2Yuan; zero or a negative amount hides the whole
     * view.
     */
    public void init(long owe) {


        if(owe > 0) {

            setVisibility(View.VISIBLE);
            oweText.setText(UiUtils.fen2Yuan(Long.valueOf(owe)));

            SharedPreferenceUtil sp = new SharedPreferenceUtil(getContext());
            // With nothing stored yet, PAY_WAY_ALI is preselected.
            int payWay = sp.getVal(DEFAULT_PAY_WAY_KEY, PAY_WAY_ALI.intValue());
            if(PAY_WAY_ALI.intValue() == payWay) {
                aliCheckBox.setChecked(true);
            } else if(PAY_WAY_WECHAT.intValue() == payWay) {
                wechatCheckBox.setChecked(true);
            }

        } else {

            setVisibility(View.GONE);
        }
    }

    /**
     * 获取支付方式
     */
    public int getPayWay() {

        // When neither box is checked, the result falls back to PAY_WAY_ALI, the same default init
        // uses.
        return aliCheckBox.isChecked() ? PAY_WAY_ALI.intValue() : (wechatCheckBox.isChecked() ? PAY_WAY_WECHAT.intValue() : PAY_WAY_ALI.intValue());
    }

    @Override
    public void onClick(View v) {

        // Every row tap writes the choice, so the next init preselects the same row.
        SharedPreferenceUtil sp = new SharedPreferenceUtil(getContext());

        switch (v.getId()) {

            case R.id.rl_ali_pay:
                aliCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
                sp.putSharedPreferences(DEFAULT_PAY_WAY_KEY, PAY_WAY_ALI.intValue());
                break;

            case R.id.rl_wechat_pay:
                wechatCheckBox.setChecked(true);
                aliCheckBox.setChecked(false);
                sp.putSharedPreferences(DEFAULT_PAY_WAY_KEY, PAY_WAY_WECHAT.intValue());
                break;
        }
    }
}
