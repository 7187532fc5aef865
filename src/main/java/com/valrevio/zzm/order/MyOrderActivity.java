/*
 * Lists the user's orders and lets the user confirm receipt of one. initViews finds the list and
 * the loading view and builds the confirm dialog. initData then gets the order service, attaches
 * the adapter and loads the orders, so it depends on initViews having run first. Tapping an order
 * stores its position and DTO and shows the dialog. Confirming sends the order id to the service
 * and, on success, marks that row as received in place without reloading the list.
 */
package com.valrevio.zzm.order;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.zzm.R;

import java.util.List;

public class MyOrderActivity extends BaseActivity {
    private RecyclerView orderList;
    private LoadingDataTipsView loadingView;
    
    private OrderAdapter adapter;
    private UserOrderService orderService;
    private ConfirmDialog confirmDialog;
    
    /**
     * Together these hold the order awaiting confirmation; a later tap replaces both, so only the
     * most recent choice is confirmed.
     */
    private int clickedPosition;
    private UserOrderDTO clickedOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_order);
        setTitleText(getString(R.string.my_order));
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化页面控件
     */
    @Override
    protected void initViews() {
        super.initViews();
        // Needs the layout set in onCreate, since every lookup here reads from it.
        orderList = (RecyclerView) findViewById(R.id.rv_order_list);
        
        // layout manager
        orderList.setLayoutManager(new LinearLayoutManager(this));
        
        // divider decoration
        DividerItemDecoration divider =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(FragmentTags.getDrawable(R.drawable.shape_divider));
        orderList.addItemDecoration(divider);

        // loading data view
        loadingView = (LoadingDataTipsView) findViewById(R.id.view_loading);
        
        // confirm dialog
        confirmDialog = new ConfirmDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored position and order are read when the button is pressed, not when the
                // dialog was shown.
                confirmDialog.dismiss();
                confirmReceipt(clickedPosition, clickedOrder);
            }
        });
        confirmDialog.setButtons(getString(R.string.cancel), getString(R.string.confirm_receive));
        confirmDialog.setMessage(getString(R.string.confirm_receive_tips));

        // register listeners
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        
        // order service
        orderService = (UserOrderService) BeanManager.getBean(UserOrderService.class);
        
        // order adapter
        adapter = new OrderAdapter(this);
        orderList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OrderAdapter.OrderClickListener() {
            @Override
            public void onOrderClick(int position, UserOrderDTO order) {
                confirmDialog.show();
                
                clickedPosition = position;
                clickedOrder = order;
            }
        });
        
        loadOrders();
    }

    /**
     * 加载My Order
     */
    private void loadOrders() {
        loadingView.showLoading();
        orderService.getMyOrderList(new INetDataHandler() {
            @Override
            public void bizSuccess(Object o) {
                List<UserOrderDTO> orders = (List<UserOrderDTO>) o;

                MyOrderActivity.this.loadingView.hideLoading();
                adapter.setOrders(orders);

                // The adapter's count is checked after the orders are set, so an empty result
                // shows the empty-state message instead of a blank list.
                if (adapter.getItemCount() == 0) {
                    loadingView.showEmpty("暂无订单信息");
                }
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                // After a failure the loading view stays in its error state until it is tapped.
                loadingView.showError();
                return false;
            }
        });
    }
    
    /**
     * 确认收货
     */
    private void confirmReceipt(final int itemPosition, final UserOrderDTO order) {
        orderService.confirmOrder(order.getId(), new INetDataHandler() {

            @Override
            public void bizSuccess(Object o) {
                BaseType type = (BaseType) o;
                
                // The status is changed on the DTO object passed to the click listener, and only
                // the row at the stored position is refreshed.
                order.setLogisticsStatus(UserOrderDTO.USERORDER_LOGISTICS_STATUS_RECEIVED);
                adapter.updateItem(itemPosition, order);
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                // The failure text comes from the server response and is shown as a toast; the
                // order is left unchanged.
                CustomToast.showToast(netResponse.getMsg());
                return false;
            }
        });

    }
}
