/*
 * Extends CrCodeDTO with two withdrawal amounts, one for today and one in total, plus a flag for
 * whether the item can be taken free.
 */
package com.yt.ytdeep.client.dto;

public class AuthorCrDTO extends CrCodeDTO {

	private static final long serialVersionUID = -2138520623701390293L;

	//今日提现额度
	private Long todayAmount;
	//总提现金额
	private Long totalAmount;
	//是否可以免提
	private boolean bookresfree;

	public Long getTodayAmount() {
		return todayAmount;
	}

	public void setTodayAmount(Long todayAmount) {
		this.todayAmount = todayAmount;
	}

	public Long getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Long totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * The flag is a primitive boolean, so it reads false until setBookresfree is called, while the
	 * two Long amounts stay null until set.
	 */
	public boolean isBookresfree() {
		return bookresfree;
	}

	public void setBookresfree(boolean bookresfree) {
		this.bookresfree = bookresfree;
	}
}
