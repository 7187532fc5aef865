package com.valrevio.purchase.model;

import java.io.Serializable;

/**
 * What the payment result page shows of an order: the goods, the kind of order, its number and
 * the amount to pay (fen).
 */
public class PaymentResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String goodsName;
    public String goodsDesc;
    public String orderType;
    public String orderNo;
    public Long payAmount;

    public PaymentResult() {
    }

    public PaymentResult(String goodsName, String goodsDesc, String orderType, String orderNo, Long payAmount) {
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.orderType = orderType;
        this.orderNo = orderNo;
        this.payAmount = payAmount;
    }
}
