/*
 * Runs a purchase as a chain of asynchronous server calls that carry the same item id and order
 * type. buy() asks the server to buy from the balance; its answer updates the account balance and
 * either reports success or moves on to charge(). charge() gets a charge for the shortfall, tells
 * the delegate, and has PayHelper pay it. A finished payment leads to checkBought(), which asks
 * the server whether the item is now bought. Each network failure goes through failed().
 */
package com.valrevio.kdtk.purchase;

import android.app.Activity;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.account.UserAccount;
import com.valrevio.kdtk.model.BuyResult;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.pay.PayHelper;
import com.valrevio.pay.ThirdPayView;
import com.yt.ytdeep.client.dto.BuyResultDTO;
import com.yt.ytdeep.client.dto.ChargeDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;

/**
 * Buys a book or a code's resources: from the balance where it covers the price; otherwise the
 * server makes an order and a charge for what is lacking, which the payment app pays, and the
 * server is asked afterwards whether the item was bought. The delegate hears how it ended.
 */
public class PurchaseHelper {

    /**
     * Each purchase ends in one of the first four callbacks; getChargeUrlResult comes earlier,
     * only on the charge path.
     */
    public interface Delegate {
        void onBuyGoodsSuccess();

        void onBuyGoodsConnFaile();

        void onBuyGoodsFaile();

        void onBuyGoodsCancel();

        /** The charge for what the balance lacks was made; the payment app is asked next. */
        void getChargeUrlResult();
    }

    /**
     * Called with no null check in every handler, so it must be set before buyBook or buyCr.
     */
    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void buyBook(Activity activity, long bookId, long price) {
        buy(activity, String.valueOf(bookId), UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK);
    }

    public void buyCr(Activity activity, long id) {
        buy(activity, String.valueOf(id), UserOrderDTO.USERORDER_ORDERTYPE_BUY_CR);
    }

    private static UserOrderService service() {
        return (UserOrderService) BeanManager.getBean(UserOrderService.class);
    }

    /**
     * bizId and bizType pass unchanged into charge() and checkBought(), so every step names the
     * same item.
     */
    private void buy(final Activity activity, final String bizId, final Integer bizType) {
        service().buy(bizId, bizType, null, null, null, new INetDataHandler<BuyResult>() {
            @Override
            public void bizSuccess(BuyResult result) {
                // A null balance leaves the account as it was; otherwise the account takes the
                // server's balance, even when the buy did not go through.
                if (result.getBalance() != null) {
                    UserAccount.getInstance().updateBanlance(result.getBalance());
                }
                if (result.isBuySuccess()) {
                    delegate.onBuyGoodsSuccess();
                } else {
                    // Not bought from the balance: the shortfall is charged and paid next.
                    charge(activity, bizId, bizType);
                }
            }

            @Override
            public boolean bizFail(RPCResult<BuyResult> rpcResult, NetResponse<BuyResult> response) {
                failed(rpcResult);
                return false;
            }
        });
    }

    /**
     * No RPC result means the server gave no answer, reported as a connection failure; a result
     * means the server refused.
     */
    private void failed(RPCResult<?> rpcResult) {
        if (rpcResult == null) {
            delegate.onBuyGoodsConnFaile();
        } else {
            delegate.onBuyGoodsFaile();
        }
    }

    private void charge(final Activity activity, final String bizId, final Integer bizType) {
        service().getchargeurlandbuy(bizId, bizType, null, null, null, null, new INetDataHandler<ChargeDTO>() {
            @Override
            public void bizSuccess(ChargeDTO charge) {
                // Heard before the payment app opens, ahead of any payment outcome.
                delegate.getChargeUrlResult();
                PayHelper.pay(activity, charge, ThirdPayView.PAY_WAY_ALI, new PayHelper.PayListener() {
                    @Override
                    public void onPayFinished(boolean paid, String message) {
                        if (paid) {
                            // Paid on the payment side only; the server still decides whether the
                            // item counts as bought.
                            checkBought(bizId, bizType);
                        } else if ("支付已取消".equals(message)) {
                            delegate.onBuyGoodsCancel();
                        } else {
                            delegate.onBuyGoodsFaile();
                        }
                    }
                });
            }

            @Override
            public boolean bizFail(RPCResult<ChargeDTO> rpcResult, NetResponse<ChargeDTO> response) {
                failed(rpcResult);
                return false;
            }
        }, ThirdPayView.PAY_WAY_ALI);
    }

    private void checkBought(String bizId, Integer bizType) {
        service().isBuyV2(bizId, bizType, new INetDataHandler<BuyResultDTO>() {
            @Override
            public void bizSuccess(BuyResultDTO result) {
                // A null answer is treated as not bought.
                if (result != null && result.isBuySuccess()) {
                    delegate.onBuyGoodsSuccess();
                } else {
                    delegate.onBuyGoodsFaile();
                }
            }

            @Override
            public boolean bizFail(RPCResult<BuyResultDTO> rpcResult, NetResponse<BuyResultDTO> response) {
                failed(rpcResult);
                return false;
            }
        });
    }
}
