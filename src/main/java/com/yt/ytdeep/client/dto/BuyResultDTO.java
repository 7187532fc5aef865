/*
 * Serializable outcome of a purchase: the business id and type involved, a balance, a success flag
 * and the id of the order created.
 */
package com.yt.ytdeep.client.dto;

import java.io.Serializable;

public class BuyResultDTO implements Serializable {
	private static final long serialVersionUID = -1728324126610033648L;

	
	private String bizId;
	private Integer bizType;
	private Long balance;
	/**
	 * Primitive boolean, so a result that is never marked reads as a failed purchase, while the
	 * boxed fields stay null instead.
	 */
	private boolean buySuccess;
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
	public Long getBalance() {
		return balance;
	}
	public void setBalance(Long balance) {
		this.balance = balance;
	}
	public boolean isBuySuccess() {
		return buySuccess;
	}
	public void setBuySuccess(boolean buySuccess) {
		this.buySuccess = buySuccess;
	}
	public Long getOrderId() {
		return orderId;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
}
