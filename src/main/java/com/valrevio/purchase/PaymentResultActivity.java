/*
 * Shows the outcome of a payment and the order it belongs to. The order data and success flag come
 * from the intent extras payment_result and is_pay_success, read in readIntentExtras, while
 * bindViews looks up the views. renderView, called at the end of onCreate, uses the fields both of
 * them fill, so they must have run before it.
 */
package com.valrevio.purchase;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.purchase.model.PaymentResult;

/**
 * 支付结果页
 */
public class PaymentResultActivity extends BaseActivity3 {

    private ImageView resultIcon;
    private TextView resultText;
    private TextView goodsNameView;
    private TextView orderNumView;
    private TextView orderTypeView;
    private TextView payAmountView;

    private PaymentResult paymentResult;
    private boolean paySuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);
        setHeadTitle(getString(R.string.payment_result));
        renderView();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        resultIcon = (ImageView) findViewById(R.id.iv_payment_result);
        resultText = (TextView) findViewById(R.id.tv_payment_result);

        goodsNameView = (TextView) findViewById(R.id.tv_goods_name);
        orderNumView = (TextView) findViewById(R.id.tv_order_num);
        orderTypeView = (TextView) findViewById(R.id.tv_order_type);
        payAmountView = (TextView) findViewById(R.id.tv_pay_amount);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        paymentResult = (PaymentResult) getIntent().getSerializableExtra("payment_result");
        // A missing flag defaults to false, so the failure text and icon are shown.
        paySuccess = getIntent().getBooleanExtra("is_pay_success", false);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    public void renderView() {
        // 显示支付结果
        if (paySuccess) {
            resultText.setText(getString(R.string.pay_success));
            resultIcon.setImageResource(R.drawable.ic_pay_success);
        } else {
            resultText.setText(getString(R.string.pay_fail));
            resultIcon.setImageResource(R.drawable.ic_pay_failure);
        }

        // 显示订单信息
        if (paymentResult != null) {
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(paymentResult.goodsName)) {
                sb.append(paymentResult.goodsName);
            }
            if(!TextUtils.isEmpty(paymentResult.goodsDesc)) {
                // The description goes two lines below the name, e.g. name "A" and description "B"
                // give "A\n\nB"; when the name is empty the text starts with the blank lines.
                sb.append("\n\n");
                sb.append(paymentResult.goodsDesc);
            }
            goodsNameView.setText(sb.toString());
            orderTypeView.setText(paymentResult.orderType);

            orderNumView.setText(paymentResult.orderNo);
            // The amount passes through UiUtils.fen2Yuan before display, so payAmount is expected
            // in fen.
            payAmountView.setText(UiUtils.fen2Yuan(paymentResult.payAmount));
        }
    }
}
