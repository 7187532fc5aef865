/*
 * Builds the charge page in code: balance text, one radio button per amount, a ThirdPayView and
 * the charge button. The chosen amount, in fen, is fed to ThirdPayView at start and on each
 * change. A tap asks UserOrderService.getchargeurl for a charge for that amount, then hands it to
 * PayHelper with the chosen payment way. When payment finishes, the balance is read again and
 * compared with the balance before the tap to decide which toast to show. The charging flag and
 * the disabled button keep a second charge from starting while one is running.
 */
package com.valrevio.zzm.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.account.UserAccount;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.pay.PayHelper;
import com.valrevio.pay.ThirdPayView;
import com.yt.ytdeep.client.dto.ChargeDTO;

/**
 * Charging the account (充值): the balance, the amount to charge, how to pay it. The server makes
 * the charge (userorderservice/getchargeurl), the chosen payment app pays it, and the balance is
 * read again afterwards: it is the server that says whether the money came in.
 */
public class RechargeFragment extends Fragment {

    /**
     * The amounts offered (yuan).
     */
    static final int[] AMOUNTS = {6, 30, 50, 100, 200, 500};

    private TextView balanceText;
    private RadioGroup amountGroup;
    private ThirdPayView thirdPayView;
    private Button rechargeButton;
    /**
     * The balance in fen, as last read from the server; 0 when the answer was missing or not a
     * number.
     */
    private long balance;
    /**
     * True from the tap until getchargeurl fails or payment finishes.
     */
    private boolean charging;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 15dp, used for the page padding and, halved, the spacing below the hint.
        int pad = DensityUtil.dp2px(context.getResources(), 15);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(pad, pad, pad, pad);

        balanceText = new TextView(context);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        balanceText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        page.addView(balanceText);

        TextView hint = new TextView(context);
        hint.setText("充值金额");
        hint.setPadding(0, pad, 0, pad / 2);
        page.addView(hint);

        amountGroup = new RadioGroup(context);
        amountGroup.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < AMOUNTS.length; i++) {
            RadioButton button = new RadioButton(context);
            // Button i gets id i + 1, and getAmount maps it back by subtracting one.
            button.setId(i + 1);
            button.setText(AMOUNTS[i] + "元");
            amountGroup.addView(button);
        }
        // Selects the first amount (6 yuan) before the listener is set, so this does not call
        // init; onViewCreated does the first init.
        amountGroup.check(1);
        amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // ThirdPayView gets the new amount in fen, e.g. 3000 for 30 yuan.
                thirdPayView.init(getAmount());
            }
        });
        page.addView(amountGroup);

        thirdPayView = new ThirdPayView(context);
        page.addView(thirdPayView);

        rechargeButton = new Button(context);
        rechargeButton.setText("立即充值");
        rechargeButton.setGravity(Gravity.CENTER);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
        page.addView(rechargeButton);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // null means a plain read, with no success or failure toast.
        thirdPayView.init(getAmount());
        loadBalance(null);
    }

    /**
     * The amount chosen (fen).
     */
    long getAmount() {
        // With nothing checked the id is -1, the index is -2, and the amount is 0.
        int index = amountGroup.getCheckedRadioButtonId() - 1;
        if (index < 0 || index >= AMOUNTS.length) {
            return 0L;
        }
        // E.g. id 3 gives index 2, 50 yuan, 5000 fen; multiplying by 100L keeps the arithmetic in
        // long.
        return AMOUNTS[index] * 100L;
    }

    public long getBalance() {
        return balance;
    }

    private UserOrderService service() {
        return BeanManager.getBean(UserOrderService.class);
    }

    /**
     * Reads the balance; after a charge (before: the balance until then) tells whether it grew.
     */
    void loadBalance(final Long before) {
        service().balance(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // A missing result or text that will not parse gives 0.
                balance = parseFen(result == null ? null : result.getResult());
                // The shared UserAccount is updated even when the fragment is detached; only the
                // views wait for isAdded.
                UserAccount.getInstance().updateBanlance(balance);
                if (isAdded()) {
                    balanceText.setText("账户余额：¥" + UiUtils.fen2Yuan(balance));
                    if (before != null) {
                        // Only a balance strictly above the one before counts as success; an equal
                        // balance gives the not-completed toast.
                        CustomToast.showToast(balance > before ? "充值成功" : "充值未完成");
                        if (balance > before) {
                            // A screen that opened recharge for a result (BuyGoodsActivity) rereads the balance.
                            getActivity().setResult(Activity.RESULT_OK);
                        }
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> response) {
                return false;
            }
        });
    }

    /**
     * Trims before parsing, e.g. " 1500 " gives 1500; an empty or non-integer text such as "12.5"
     * gives 0.
     */
    static long parseFen(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    void recharge() {
        final long amount = getAmount();
        // No amount or a charge already running: the tap does nothing.
        if (amount <= 0 || charging) {
            return;
        }
        charging = true;
        rechargeButton.setEnabled(false);
        // Kept from the tap so the later balance read can tell whether money came in.
        final long before = balance;
        // The payment way is read at the tap, so changing it while the request is out has no
        // effect on this charge.
        final int payWay = thirdPayView.getPayWay();
        service().getchargeurl(amount, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // A detached fragment or an empty charge answer ends the charge here and
                // re-enables the button.
                if (!isAdded() || result == null || TextUtils.isEmpty(result.getResult())) {
                    finishCharge();
                    return;
                }
                ChargeDTO charge = new ChargeDTO();
                charge.setChargeUrl(result.getResult());
                charge.setChargeAmount(amount);
                PayHelper.pay(getActivity(), charge, payWay, new PayHelper.PayListener() {
                    @Override
                    public void onPayFinished(boolean paid, String message) {
                        // Runs whether or not payment reports success: the balance the server
                        // returns decides the toast.
                        finishCharge();
                        loadBalance(before);
                    }
                });
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> response) {
                finishCharge();
                return false;
            }
        });
    }

    private void finishCharge() {
        // Cleared whether or not the fragment is still added; the button is only touched when it
        // is.
        charging = false;
        if (isAdded()) {
            rechargeButton.setEnabled(true);
        }
    }
}
