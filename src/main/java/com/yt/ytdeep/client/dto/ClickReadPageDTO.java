/*
 * Serializable bean for one click-read page: image link and resource reference, name, number,
 * owning section, access code and value, and an ordering value.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One page of a click-read book as the server sends it; ClickReadPage is the app's form.
 */
public class ClickReadPageDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String imgUrl;
	private String name;
	/**
	 * pageNo and orders are separate Integers and nothing here ties them, so sorting by one does
	 * not imply order by the other.
	 */
	private Integer pageNo;
	/**
	 * Refers by id to a section-level ClickReadCatalogDTO.
	 */
	private Long sectionId;
	/**
	 * imgResId and imgResIdSign travel as a pair describing one image resource, alongside the
	 * direct imgUrl.
	 */
	private Long imgResId;
	private String imgResIdSign;
	private Integer authType;
	/**
	 * A String like the other authVal fields, so a numeric value must be parsed; null or
	 * non-numeric text fails to parse.
	 */
	private String authVal;
	private Integer orders;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Long getSectionId() {
		return sectionId;
	}

	public void setSectionId(Long sectionId) {
		this.sectionId = sectionId;
	}

	public Long getImgResId() {
		return imgResId;
	}

	public void setImgResId(Long imgResId) {
		this.imgResId = imgResId;
	}

	public String getImgResIdSign() {
		return imgResIdSign;
	}

	public void setImgResIdSign(String imgResIdSign) {
		this.imgResIdSign = imgResIdSign;
	}

	public Integer getAuthType() {
		return authType;
	}

	public void setAuthType(Integer authType) {
		this.authType = authType;
	}

	public String getAuthVal() {
		return authVal;
	}

	public void setAuthVal(String authVal) {
		this.authVal = authVal;
	}

	public Integer getOrders() {
		return orders;
	}

	public void setOrders(Integer orders) {
		this.orders = orders;
	}
}
