/*
 * Builds a read-only order page in code from two serializable arguments, "order" and "address".
 * Text lines give the order's number, title, count, amount and state, and an address view is bound
 * below them. Each text line goes through addLine, which appends a padded TextView to the page.
 */
package com.valrevio.kdtk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.helper.OrderHelper;
import com.valrevio.kdtk.model.ReceiveAddress;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.purchase.view.OrderAddressView;
import com.yt.ytdeep.client.dto.UserOrderDTO;

/**
 * One order ("order") and where its goods go ("address"): number, goods, count, amount and state.
 */
public class OrderStateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UserOrderDTO order = (UserOrderDTO) getArguments().getSerializable("order");
        ReceiveAddress address = (ReceiveAddress) getArguments().getSerializable("address");
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // The order number falls back to the order id when it is null or empty.
        addLine(page, "订单号：" + (TextUtils.isEmpty(order.getOrderNo()) ? order.getId() : order.getOrderNo()));
        addLine(page, order.getTitle());
        // A missing buy count shows as 1, and a missing amount below shows as 0 before it goes
        // through UiUtils.fen2Yuan.
        addLine(page, "数量：" + (order.getBuyNum() == null ? 1 : order.getBuyNum()));
        addLine(page, "实付：¥" + UiUtils.fen2Yuan(order.getAmount() == null ? 0L : order.getAmount()));
        addLine(page, OrderHelper.getInstance().getOrderStateOfOnlinePayment(order));
        OrderAddressView addressView = new OrderAddressView(inflater.getContext());
        addressView.bindAddress(address);
        page.addView(addressView);
        return page;
    }

    /**
     * setPadding takes pixels, so the padding does not scale with screen density. The line is
     * returned so a caller can style it further.
     */
    static TextView addLine(ViewGroup page, CharSequence text) {
        TextView line = new TextView(page.getContext());
        line.setText(text);
        line.setPadding(24, 12, 24, 12);
        page.addView(line);
        return line;
    }
}
