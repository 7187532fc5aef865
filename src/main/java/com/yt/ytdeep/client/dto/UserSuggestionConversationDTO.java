/*
 * Summarises one feedback conversation as a bean for a list: its owner, the newest message and its
 * content type, whether customer service has answered, and the last change time. The message
 * itself lives in UserSuggestionDTO entries that point back here by converId; this class keeps
 * only the copies of the newest one.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A feedback conversation of the user: whose it is, its latest message, and whether customer
 * service has answered it (replyStatus).
 */
public class UserSuggestionConversationDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * replyStatus holds one of these: 0 while the conversation waits for an answer, 1 once it has
	 * been answered.
	 */
	public static final Integer REPLY_STATUS_UNREPLIED = 0; // 待回复
	public static final Integer REPLY_STATUS_REPLIED = 1; // 已回复

	private Long id;
	private Long userId;
	private String userNick;
	/**
	 * Copies of the newest message's text and content type code, so a list can show them without
	 * loading the messages.
	 */
	private String lastContent;
	private Integer lastContentType;
	private Integer replyStatus;
	private Date gmtModified;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public Integer getLastContentType() {
		return lastContentType;
	}

	public void setLastContentType(Integer lastContentType) {
		this.lastContentType = lastContentType;
	}

	public Integer getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(Integer replyStatus) {
		this.replyStatus = replyStatus;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
}
