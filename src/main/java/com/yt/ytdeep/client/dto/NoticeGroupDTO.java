/*
 * Summarises one notice group: its id and name, the newest notice's id, title and time, and how
 * many notices it holds.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A group of notices of the message centre.
 */
public class NoticeGroupDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * lastNoticeId, lastTitle and lastTime describe one notice but are set one by one, so a writer
	 * must update all three together or they drift apart.
	 */
	private Long lastNoticeId; // 最新一条通知
	private String lastTitle;
	private Date lastTime;
	/**
	 * Boxed; unboxing a null count throws NullPointerException.
	 */
	private Integer noticeCount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getLastNoticeId() {
		return lastNoticeId;
	}

	public void setLastNoticeId(Long lastNoticeId) {
		this.lastNoticeId = lastNoticeId;
	}

	public String getLastTitle() {
		return lastTitle;
	}

	public void setLastTitle(String lastTitle) {
		this.lastTitle = lastTitle;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public Integer getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(Integer noticeCount) {
		this.noticeCount = noticeCount;
	}
}
