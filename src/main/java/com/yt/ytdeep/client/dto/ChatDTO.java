/*
 * Serializable bean for one chat message: sender and receiver ids, text, a type and status code, a
 * tag and two timestamps, each with a plain getter/setter pair.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message between two users. tag carries the sender's local row id until the server
 * answers.
 */
public class ChatDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long fromUserId;
	private Long toUserId;
	private String content;
	/**
	 * type and status are bare Integers with no constants in this class, so their meanings come
	 * from the code that sets them.
	 */
	private Integer type;
	private Integer status;
	/**
	 * A separate Long from id, so one message can hold both the local row id and the server's id
	 * at the same time.
	 */
	private Long tag;
	/**
	 * Both Dates are stored and returned as the same mutable objects, so copy one before changing
	 * it.
	 */
	private Date gmtCreate;
	private Date gmtModified;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(Long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public Long getToUserId() {
		return toUserId;
	}

	public void setToUserId(Long toUserId) {
		this.toUserId = toUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

	public Long getTag() {
		return tag;
	}

	public void setTag(Long tag) {
		this.tag = tag;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
}
