package com.valrevio.zzm.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.yt.ytdeep.client.dto.AccountVal;

/**
 * My account (我的账户): the balance, and the way to charging it, the account's entries, the
 * orders and the coupons (with how many there are). Balance and counts are read again each time
 * the page shows. The screens are named by class name.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    static final String RECHARGE = "com.valrevio.zzm.activity.RechargeActivity";
    static final String PAY_HISTORY = "com.valrevio.zzm.activity.PayHistoryActivity";
    static final String MY_ORDER = "com.valrevio.zzm.order.MyOrderActivity";
    static final String COUPONS = "com.valrevio.purchase.CouponTabActivity";

    private TextView balanceText;
    private TextView rechargeRow;
    private TextView historyRow;
    private TextView orderRow;
    private TextView couponRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = DensityUtil.dp2px(context.getResources(), 15);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));

        TextView balanceLabel = new TextView(context);
        balanceLabel.setText("账户余额（元）");
        balanceLabel.setGravity(Gravity.CENTER);
        balanceLabel.setPadding(pad, pad * 2, pad, 0);
        page.addView(balanceLabel);
        balanceText = new TextView(context);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        balanceText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        balanceText.setGravity(Gravity.CENTER);
        balanceText.setPadding(pad, 0, pad, pad * 2);
        balanceText.setText("0");
        page.addView(balanceText);

        rechargeRow = row(context, page, "充值");
        historyRow = row(context, page, "交易明细");
        orderRow = row(context, page, "我的订单");
        couponRow = row(context, page, "优惠券");
        return page;
    }

    private TextView row(Context context, LinearLayout page, String text) {
        int pad = DensityUtil.dp2px(context.getResources(), 15);
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 1;
        page.addView(row, params);
        return row;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            TitleBars.setTitle(getActivity(), "我的账户");
        }
        load();
    }

    void load() {
        UserOrderService service = BeanManager.getBean(UserOrderService.class);
        service.balance(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                if (isAdded()) {
                    balanceText.setText(UiUtils.fen2Yuan(parseFen(result == null ? null : result.getResult())));
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> response) {
                return false;
            }
        });
        service.accountVals(new INetDataHandler<AccountVal>() {
            @Override
            public void bizSuccess(AccountVal vals) {
                if (!isAdded() || vals == null) {
                    return;
                }
                orderRow.setText(withCount("我的订单", vals.getOrderNums()));
                couponRow.setText(withCount("优惠券", vals.getCouponNums()));
            }

            @Override
            public boolean bizFail(RPCResult<AccountVal> rpcResult, NetResponse<AccountVal> response) {
                return false;
            }
        });
    }

    static String withCount(String label, Integer count) {
        return count == null || count <= 0 ? label : label + "（" + count + "）";
    }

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

    @Override
    public void onClick(View v) {
        String screen = null;
        if (v == rechargeRow) {
            screen = RECHARGE;
        } else if (v == historyRow) {
            screen = PAY_HISTORY;
        } else if (v == orderRow) {
            screen = MY_ORDER;
        } else if (v == couponRow) {
            screen = COUPONS;
        }
        if (screen != null && getActivity() != null) {
            Intent intent = new Intent();
            intent.setClassName(getActivity(), screen);
            startActivity(intent);
        }
    }
}
