/*
 * Serializable holder of per-account counts: books bought, orders, coupons and learning cards.
 * Each count is a nullable Integer that is set and read through plain accessors.
 */
package com.yt.ytdeep.client.dto;

import java.io.Serializable;

public class AccountVal implements Serializable{
	private static final long serialVersionUID = 4864282099409800094L;

	/**
	 * Count of books bought. Like the other counts it is a boxed Integer, so an unset value reads
	 * as null rather than zero.
	 */
	private Integer buyBookNums;
    //订单数
    private Integer orderNums;
    //优惠券
    private Integer couponNums;
    //学习卡数
    private Integer learnCardNum;


	public Integer getLearnCardNum() {
		return learnCardNum;
	}

	public void setLearnCardNum(Integer learnCardNum) {
		this.learnCardNum = learnCardNum;
	}

	public Integer getBuyBookNums() {
		return buyBookNums;
	}

	public void setBuyBookNums(Integer buyBookNums) {
		this.buyBookNums = buyBookNums;
	}

	public Integer getOrderNums() {
		return orderNums;
	}

	public void setOrderNums(Integer orderNums) {
		this.orderNums = orderNums;
	}

	public Integer getCouponNums() {
		return couponNums;
	}

	public void setCouponNums(Integer couponNums) {
		this.couponNums = couponNums;
	}



}
