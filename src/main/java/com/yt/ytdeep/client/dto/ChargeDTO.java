/*
 * Describes one charge request: the business id and type being paid for, a charge URL, the amount
 * in fen, the order id as a number and as a string, a text for the payment method, and a map of
 * parameters to pass along. addParam builds that map lazily, one entry at a time.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.tool.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChargeDTO implements Serializable {


	private static final long serialVersionUID = 3297276958482531014L;


	
	private String bizId;
	private Integer bizType;

	private String chargeUrl;
	//充值金额 单位分
	private Long chargeAmount;
	//流水id
	private Long orderId;
	
	/**
	 * String form of the order id, kept apart from orderId. Nothing here keeps the two in step.
	 */
	private String orderIdStr;
	//充值方式对应文案
	private String payTypeText;
	//充值传参
	private Map<String,String> params;
	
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
	public String getChargeUrl() {
		return chargeUrl;
	}
	public void setChargeUrl(String chargeUrl) {
		this.chargeUrl = chargeUrl;
	}
	public Long getChargeAmount() {
		return chargeAmount;
	}
	public void setChargeAmount(Long chargeAmount) {
		this.chargeAmount = chargeAmount;
	}
	public Long getOrderId() {
		return orderId;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
	public String getPayTypeText() {
		return payTypeText;
	}
	public void setPayTypeText(String payTypeText) {
		this.payTypeText = payTypeText;
	}
	public String getOrderIdStr() {
		return orderIdStr;
	}
	public void setOrderIdStr(String orderIdStr) {
		this.orderIdStr = orderIdStr;
	}
	public Map<String, String> getParams() {
		return params;
	}
	/**
	 * Replaces the map outright, and later addParam calls write into whatever map was passed in.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	
	/**
	 * Blank keys are skipped entirely. The map is created on the first accepted key, and a null
	 * value is still stored. A repeated key overwrites the earlier value: adding ("k","a") and
	 * then ("k","b") leaves "b".
	 */
	public void addParam(String key,String val) {
		if(!StringUtil.isBlank(key)){
			if(this.params == null) {
				this.params = new HashMap<String,String>();
			}
			this.params.put(key, val);
		}
	}
}
