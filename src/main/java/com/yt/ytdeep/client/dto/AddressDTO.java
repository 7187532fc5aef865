/*
 * Carries one delivery address as six string fields, each with a getter and a setter that store
 * and return it unchanged; nothing is checked, so any field may be null or empty.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A user's delivery address.
 */
public class AddressDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String realName; // 收货人
	private String mobile;
	/**
	 * Province, city and district go from coarse to fine ahead of the street detail; nothing here
	 * keeps them consistent with each other.
	 */
	private String province;
	private String city;
	private String district;
	private String street; // 详细地址

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
