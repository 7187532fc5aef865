package com.valrevio.kdtk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.account.UserAccount;
import com.valrevio.kdtk.util.UiUtils;

/**
 * The steps of buying an item: what it costs against the balance (with a buy button, or a recharge
 * one when the balance is short), the purchase under way, and how it ended, with a retry where it
 * failed.
 */
public class BuyGoodsDialog extends Dialog {

    private final TextView messageText;
    private final Button button;
    private long price;

    public BuyGoodsDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(40, 40, 40, 40);
        messageText = new TextView(activity);
        button = new Button(activity);
        page.addView(messageText);
        page.addView(button);
        setContentView(page);
    }

    /**
     * Whether the balance is short of the price last rendered.
     */
    public boolean needRecharge() {
        return UserAccount.getInstance().getBalance() < price;
    }

    public void render(String name, long price, View.OnClickListener onBuy) {
        this.price = price;
        show("购买【" + name + "】：¥" + UiUtils.fen2Yuan(price) + "\n余额：¥"
                + UiUtils.fen2Yuan(UserAccount.getInstance().getBalance()),
                needRecharge() ? "余额不足，去充值" : "确认购买", onBuy);
    }

    public void renderLoading() {
        show("正在购买…", null, null);
    }

    public void renderBuySuccess() {
        show("购买成功", "知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void renderBuyConnFaile(View.OnClickListener retry) {
        show("网络连接失败", "重试", retry);
    }

    public void renderBuyFaile(View.OnClickListener retry) {
        show("购买失败，订单未支付", "重试", retry);
    }

    public void renderBuyCancel(View.OnClickListener retry) {
        show("支付已取消", "重新支付", retry);
    }

    private void show(String message, String action, View.OnClickListener onClick) {
        messageText.setText(message);
        button.setVisibility(action == null ? View.GONE : View.VISIBLE);
        button.setText(action);
        button.setOnClickListener(onClick);
        setCancelable(action != null);
        if (!isShowing()) {
            show();
        }
    }
}
