/*
 * Represents one user post: the author's id, name and photo, its text, its target, when it was
 * made and its upvote count. targetType selects how targetId is read, from the
 * STATUSES_TARGETTYPE_* codes.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A post (statuses): a discussion message or a question on the live targetId, or a comment on
 * the lesson targetId, by targetType; a question of a topic discussion carries the discussion as
 * crId.
 */
public class StatusesDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed codes; STATUSES_TARGETTYPE_LIVE_QUESTION.equals(targetType) is true for 2 and false
	 * for a null targetType, without unboxing.
	 */
	public static final Integer STATUSES_TARGETTYPE_LIVE_STATUSES = 1; // 直播讨论
	public static final Integer STATUSES_TARGETTYPE_LIVE_QUESTION = 2; // 直播提问
	public static final Integer STATUSES_TARGETTYPE_LESSON_COMMENT = 3; // 课程评论

	private Long id;
	private String userName;
	private String userPhoto;
	private String txtcontent;
	/**
	 * targetId alone is ambiguous: live 7 and lesson 7 both store 7, so resolve it only after
	 * checking targetType.
	 */
	private Long targetId;
	private Integer targetType;
	private Long userId;
	private Date gmtCreate;
	/**
	 * Boxed and null on a fresh instance, not 0, so adding to it needs a null check first.
	 */
	private Long upvote; // 点赞数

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

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Long getUpvote() {
		return upvote;
	}

	public void setUpvote(Long upvote) {
		this.upvote = upvote;
	}

	/**
	 * Declared after the accessors yet serialized like the rest, since default Java serialization
	 * goes by field name, not declaration order.
	 */
	private Long crId; // 所属话题讨论

	public Long getCrId() {
		return crId;
	}

	public void setCrId(Long crId) {
		this.crId = crId;
	}
}
