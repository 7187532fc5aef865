/*
 * Serializable bean holding one suggestion row: its ids, the user's text and kind, the editors'
 * reply and two timestamps, each with a plain getter/setter pair.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A letter of the user to the editors of a book (MailService, booksuggestionservice): what the user
 * wrote, of which kind, and the editors' reply once there is one.
 */
public class BookSuggestionDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are primitive int constants compared against an Integer field. suggestionType ==
	 * SUGGESTION_TYPE_SUGGEST unboxes the field and throws NullPointerException when it is null.
	 */
	public static final int SUGGESTION_TYPE_SUGGEST = 1; // 意见建议
	public static final int SUGGESTION_TYPE_DOWNLOAD = 2; // 求下载

	private Long id;
	private Long bookId;
	private Long userId;
	private String content;
	private Integer suggestionType;
	private String reply; // 编辑的回复
	/**
	 * Both Date fields are stored and returned as the same mutable object, so changing a Date
	 * obtained from a getter changes this DTO too.
	 */
	private Date gmtReply;
	private Date gmtCreate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getBookId() {
		return bookId;
	}

	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getSuggestionType() {
		return suggestionType;
	}

	public void setSuggestionType(Integer suggestionType) {
		this.suggestionType = suggestionType;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public Date getGmtReply() {
		return gmtReply;
	}

	public void setGmtReply(Date gmtReply) {
		this.gmtReply = gmtReply;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
}
