package com.valrevio.kdtk.helper;

import com.valrevio.zzm.order.OrderAdapter;
import com.yt.ytdeep.client.dto.UserOrderDTO;

/**
 * What an order paid online is at: unpaid, or, once paid, where its goods are.
 */
public class OrderHelper {

    private static final OrderHelper INSTANCE = new OrderHelper();

    public static OrderHelper getInstance() {
        return INSTANCE;
    }

    public String getOrderStateOfOnlinePayment(UserOrderDTO order) {
        return OrderAdapter.stateOf(order);
    }
}
