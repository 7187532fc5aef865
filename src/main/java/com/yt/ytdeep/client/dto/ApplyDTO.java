package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A user's application for authorisation (e.g. as a teacher) and its review status.
 */
public class ApplyDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer APPLY_STATUS_UNCONFIRM = 0; // 待审核
	public static final Integer APPLY_STATUS_CONFIRM = 1; // 已通过
	public static final Integer APPLY_STATUS_REFUSE = 2; // 已拒绝

	private Integer status;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
