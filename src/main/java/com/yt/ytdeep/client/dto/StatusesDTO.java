package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A post (statuses) on a live: a discussion message or a question, by targetType, about the
 * live targetId.
 */
public class StatusesDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer STATUSES_TARGETTYPE_LIVE_STATUSES = 1; // 直播讨论
	public static final Integer STATUSES_TARGETTYPE_LIVE_QUESTION = 2; // 直播提问

	private Long id;
	private String userName;
	private String userPhoto;
	private String txtcontent;
	private Long targetId;
	private Integer targetType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getTxtcontent() {
		return txtcontent;
	}

	public void setTxtcontent(String txtcontent) {
		this.txtcontent = txtcontent;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public Integer getTargetType() {
		return targetType;
	}

	public void setTargetType(Integer targetType) {
		this.targetType = targetType;
	}
}
