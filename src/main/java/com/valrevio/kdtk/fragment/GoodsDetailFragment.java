/*
 * Shows the goods' name, price and the user's balance on three text lines. With a GoodsDTO in
 * "data", the name and price show at once and nothing is fetched. Otherwise load asks
 * UserOrderService for the order description by "id" and "type" and then for the balance. It then
 * updates UserAccount and passes a GoodsInfo to the delegate. A broadcast reaching
 * onActivityReceive repeats that load, but only in the second case.
 */
package com.valrevio.kdtk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.valrevio.kdtk.account.UserAccount;
import com.valrevio.kdtk.activity.BuyGoodsActivity;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.util.UiUtils;
import com.yt.ytdeep.client.dto.GoodsDTO;
import com.yt.ytdeep.client.dto.OrderDescription;

/**
 * What goods are and cost: given whole ("data", a GoodsDTO), or looked up by their order type
 * ("type") and id ("id") with the user's balance beside them.
 */
public class GoodsDetailFragment extends ReceiverFragment {

    private TextView nameText;
    private TextView priceText;
    private TextView balanceText;
    /**
     * Starts as a default instance so load can call onLoadComplete even when setDelegate is never
     * called.
     */
    private BuyGoodsActivity.LoadCallback delegate = new BuyGoodsActivity.LoadCallback();

    /**
     * Told the goods, their price and the balance once they are loaded.
     */
    public void setDelegate(BuyGoodsActivity.LoadCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // The lines start blank until render or load fills them.
        nameText = OrderStateFragment.addLine(page, "");
        priceText = OrderStateFragment.addLine(page, "");
        balanceText = OrderStateFragment.addLine(page, "");
        GoodsDTO goods = (GoodsDTO) getArguments().getSerializable("data");
        if (goods != null) {
            render(goods.getName(), goods.getPrice());
        } else {
            load();
        }
        return page;
    }

    private void render(String name, Long price) {
        nameText.setText(name);
        // A null price shows as zero; e.g. 990 is passed to fen2Yuan as 990 fen.
        priceText.setText("价格：¥" + UiUtils.fen2Yuan(price == null ? 0L : price));
    }

    private void load() {
        nameText.setText("加载中");
        // Missing arguments fall back to -1 for both id and type, so the id is sent as "-1".
        final long id = getArguments().getLong("id", -1);
        final UserOrderService service = ((UserOrderService) BeanManager.getBean(UserOrderService.class));
        service.buyDetail(String.valueOf(id), getArguments().getInt("type", -1), new INetDataHandler<OrderDescription>() {
            @Override
            public void bizSuccess(final OrderDescription detail) {
                // The reply may come after the fragment is detached; then neither the views nor
                // the balance request are touched.
                if (!isAdded()) {
                    return;
                }
                render(detail.getTitle(), detail.getPrice());
                // The balance is requested only after the description arrives, so that the
                // GoodsInfo can combine the two.
                service.balance(new INetDataHandler<BaseType>() {
                    @Override
                    public void bizSuccess(BaseType balance) {
                        if (isAdded()) {
                            // The result string is read as a count of fen; a non-numeric string
                            // throws NumberFormatException here.
                            long fen = Long.parseLong(balance.getResult());
                            UserAccount.getInstance().updateBanlance(fen);
                            balanceText.setText("余额：¥" + UiUtils.fen2Yuan(fen));
                            // The delegate receives the balance, the price (null as 0), the title
                            // and the id, in that order.
                            delegate.onLoadComplete(new BuyGoodsActivity.GoodsInfo(fen,
                                    detail.getPrice() == null ? 0L : detail.getPrice(), detail.getTitle(), id));
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> response) {
                        // On this failure the name and price stay shown, and only the balance line
                        // reports it.
                        if (isAdded()) {
                            balanceText.setText("余额加载失败");
                        }
                        return false;
                    }
                });
            }

            @Override
            public boolean bizFail(RPCResult<OrderDescription> rpcResult, NetResponse<OrderDescription> response) {
                if (isAdded()) {
                    nameText.setText("加载失败");
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityReceive(Context context, Intent intent) {
        // Reloads only when the goods were not given whole, because only then was anything
        // fetched.
        if (isAdded() && getArguments().getSerializable("data") == null) {
            load();
        }
    }
}
