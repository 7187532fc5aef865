package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * The signed-in user as the login action returns it, with the course (cid) the user studies.
 * type takes UserDTO's USER_TYPE_* values.
 */
public class LoginDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private String name;
	private String phone;
	private String sessionId;
	private Integer type;
	private Integer loginType;
	private Long cid;
	private String courseName;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public Long getCid() {
		return cid;
	}

	public void setCid(Long cid) {
		this.cid = cid;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * True for a visitor who has not signed in with an account (type USER_TYPE_ANYMOUSE).
	 */
	public boolean isAnyMouse() {
		return UserDTO.USER_TYPE_ANYMOUSE.equals(type);
	}
}
