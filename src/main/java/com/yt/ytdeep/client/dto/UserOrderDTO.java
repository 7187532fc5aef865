package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An order of the user. orderType says what is bought; status and logisticsStatus its payment
 * and delivery.
 */
public class UserOrderDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer USERORDER_ORDERTYPE_BUY_CR = 1; // 购买资源
	public static final Integer USERORDER_ORDERTYPE_BUY_BOOK = 2; // 购买图书
	public static final Integer USERORDER_ORDERTYPE_BUY_LESSON = 3; // 购买课程
	public static final Integer USERORDER_ORDERTYPE_BUY_CLICKREAD = 4; // 购买点读
	public static final Integer USERORDER_ORDERTYPE_BUY_STUDYPLAN = 5; // 购买学习计划
	public static final Integer USERORDER_STATUS_SUCCESS = 1; // 支付成功
	public static final Integer USERORDER_LOGISTICS_STATUS_RECEIVED = 2; // 已收货

	private Long id;
	private Integer logisticsStatus;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getLogisticsStatus() {
		return logisticsStatus;
	}

	public void setLogisticsStatus(Integer logisticsStatus) {
		this.logisticsStatus = logisticsStatus;
	}
}
