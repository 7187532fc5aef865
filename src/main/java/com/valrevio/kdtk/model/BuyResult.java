package com.valrevio.kdtk.model;

import java.io.Serializable;

/**
 * Answer of the order service's buy action (UserOrderService.buy): whether the item was bought
 * from the account balance, the balance left afterwards and the order that was created. A result
 * the server did not mark as bought reads as not bought.
 */
public class BuyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 购买的业务ID
     */
    private String bizId;
    /**
     * 购买的业务类型
     */
    private Integer bizType;
    /**
     * 是否购买成功
     */
    private boolean buySuccess;
    /**
     * 购买后的余额
     */
    private Long balance;
    /**
     * 生成的订单ID
     */
    private Long orderId;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public Integer getBizType() {
        return bizType;
    }

    public void setBizType(Integer bizType) {
        this.bizType = bizType;
    }

    public boolean isBuySuccess() {
        return buySuccess;
    }

    public void setBuySuccess(boolean buySuccess) {
        this.buySuccess = buySuccess;
    }

    public Long getBalance() {
        return balance;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }
}
