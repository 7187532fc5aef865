package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A coupon. actionType says what using it opens: a web page (actionContent is the URL) or a
 * module (actionContent is the module id).
 */
public class CouponDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer ACITON_TYPE_WEBSITE = 1; // 网页
	public static final Integer ACITON_TYPE_MOUDLE = 2; // 模块

	private Long id;
	private String name;
	private Integer actionType;
	private String actionContent;
	private Long amount; // 抵扣金额（分）
	private Date endTime; // 有效期至

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public String getActionContent() {
		return actionContent;
	}

	public void setActionContent(String actionContent) {
		this.actionContent = actionContent;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
