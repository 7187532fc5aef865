/*
 * Carries one user message to the operators as a plain bean: a type code, a handling status, the
 * text and the sender's name and mobile. The class only stores values; callers set or compare type
 * and status against the two constants, the codes for a teacher application and for a message not
 * yet handled.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A message from a user to the operators (a teacher application, an error report).
 */
public class SuggestionDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer SUGGESTION_TYPE_TEACHER_APPLY = 2; // 教师申请
	public static final Integer SUGGESTION_STATUS_UNDEAL = 0; // 未处理

	/**
	 * A boxed Integer, so compare it with SUGGESTION_TYPE_TEACHER_APPLY through equals, not ==.
	 */
	private Integer type;
	private Integer status;
	private String content;
	private String userName;
	private String mobile;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
