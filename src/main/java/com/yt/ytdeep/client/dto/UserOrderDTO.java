/*
 * Describes one order of a user as a bean: what was bought (orderType with bizId and title), its
 * price, amount paid, quantity and coupon, and the order's payment and delivery progress. The
 * class stores values only; status and logisticsStatus are compared against their own USERORDER_*
 * constants, and amounts are whole fen held in Long.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * An order of the user. orderType says what is bought; status and logisticsStatus its payment
 * and delivery.
 */
public class UserOrderDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * orderType takes one of these codes; bizId, a String, holds the id of the thing bought
	 * whatever its kind.
	 */
	public static final Integer USERORDER_ORDERTYPE_BUY_CR = 1; // 购买资源
	public static final Integer USERORDER_ORDERTYPE_BUY_BOOK = 2; // 购买图书
	public static final Integer USERORDER_ORDERTYPE_BUY_LESSON = 3; // 购买课程
	public static final Integer USERORDER_ORDERTYPE_BUY_CLICKREAD = 4; // 购买点读
	public static final Integer USERORDER_ORDERTYPE_BUY_STUDYPLAN = 5; // 购买学习计划
	/**
	 * status and logisticsStatus reuse the numbers 0 and 1 with different meanings, so compare
	 * each field only with its own constants.
	 */
	public static final Integer USERORDER_STATUS_SUCCESS = 1; // 支付成功
	public static final Integer USERORDER_STATUS_UNPAID = 0; // 待支付
	/**
	 * Delivery moves 0 unsent, 1 sent, 2 received; the class itself does not enforce that order.
	 */
	public static final Integer USERORDER_LOGISTICS_STATUS_UNSENT = 0; // 待发货
	public static final Integer USERORDER_LOGISTICS_STATUS_SENT = 1; // 已发货
	public static final Integer USERORDER_LOGISTICS_STATUS_RECEIVED = 2; // 已收货

	private Long id;
	private Integer logisticsStatus;
	private String orderNo; // 订单号
	private Long userId;
	private String bizId; // 购买的业务ID
	private Integer orderType;
	private Integer status;
	private String title; // 商品名称
	private String thumbnails;
	/**
	 * Both price and amount are in fen, e.g. price 1990 with buyNum 2 makes 3980 fen, or 39.80
	 * yuan; the class neither computes amount from price and buyNum nor checks it against
	 * couponId.
	 */
	private Long price; // 单价（分）
	private Long amount; // 实付金额（分）
	private Integer buyNum;
	private Long couponId;
	private String address; // 收货地址，实物商品才有
	private Date gmtCreate;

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

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Integer getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(Integer buyNum) {
		this.buyNum = buyNum;
	}

	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
}
