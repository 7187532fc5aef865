package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A study card (学习卡): what it unlocks (type, bookDetailId), its state and whom it is bound to.
 * A status other than the two below is a valid card that nobody has used yet.
 */
public class BookAuthDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer BOOKAUTH_STATUS_INVALID = 0; // 无效
	public static final Integer BOOKAUTH_STATUS_USE = 2; // 已使用
	public static final Integer BOOKAUTH_TYPE_LEARN_CARD_BOOK = 1; // 图书学习卡
	public static final Integer BOOKAUTH_TYPE_LESSON = 2; // 课程学习卡

	private Integer type;
	private Integer status;
	private Long userId; // 绑定用户
	private Long bookDetailId; // 卡对应的图书或课程
	private Integer giveType; // 大于0时绑定有赠送
	private String giveDesc; // 赠送说明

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

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getBookDetailId() {
		return bookDetailId;
	}

	public void setBookDetailId(Long bookDetailId) {
		this.bookDetailId = bookDetailId;
	}

	public Integer getGiveType() {
		return giveType;
	}

	public void setGiveType(Integer giveType) {
		this.giveType = giveType;
	}

	public String getGiveDesc() {
		return giveDesc;
	}

	public void setGiveDesc(String giveDesc) {
		this.giveDesc = giveDesc;
	}

	private Long id;
	private String authCode; // 学习卡号
	private String name; // 卡对应的图书或课程的名称
	private Date gmtActive; // 绑定时间

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getGmtActive() {
		return gmtActive;
	}

	public void setGmtActive(Date gmtActive) {
		this.gmtActive = gmtActive;
	}
}
