package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A request for an SMS verification code: the phone number and what the code is for.
 */
public class SendSmsDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer USE_TYPE_REG = 1; // 注册
	public static final Integer USE_TYPE_RESET_PWD = 2; // 找回密码

	private String mobile;
	private Integer useType;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getUseType() {
		return useType;
	}

	public void setUseType(Integer useType) {
		this.useType = useType;
	}
}
