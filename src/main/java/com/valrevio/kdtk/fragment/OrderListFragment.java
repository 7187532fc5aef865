/*
 * Builds its page in code: a tip line above a list of orders, which are asked for once from
 * UserOrderService as the view is created. The answer fills the adapter, and the tip then shows
 * the no-orders text or is cleared. A failure puts the failure text in the tip and leaves the list
 * as it was.
 */
package com.valrevio.kdtk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.zzm.order.OrderAdapter;
import com.yt.ytdeep.client.dto.UserOrderDTO;

import java.util.List;

/**
 * All the user's orders, each with its number, state, goods and amount (as in My Orders).
 */
public class OrderListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        final TextView tips = new TextView(inflater.getContext());
        tips.setText("加载中");
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        final OrderAdapter adapter = new OrderAdapter(inflater.getContext());
        list.setAdapter(adapter);
        page.addView(tips);
        // The list fills the page below the tip line, in both width and height.
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((UserOrderService) BeanManager.getBean(UserOrderService.class)).getMyOrderList(new INetDataHandler() {
            @Override
            public void bizSuccess(Object o) {
                // The answer object is cast to a list of orders and given to the adapter. The
                // adapter's count then decides the tip.
                adapter.setOrders((List<UserOrderDTO>) o);
                // An empty answer shows the no-orders text. Any orders clear the tip, so only the
                // list shows.
                tips.setText(adapter.getItemCount() == 0 ? "暂无订单信息" : "");
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                tips.setText("加载失败");
                return false;
            }
        });
        return page;
    }
}
