package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the account journal (money in or out).
 */
public class AccountJourDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the amount in (positive) or out (negative) */
	private Long amount;
	/** what the entry was for */
	private String remark;
	private Date gmtCreate;

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
}
