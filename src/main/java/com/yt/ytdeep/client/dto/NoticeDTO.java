/*
 * Holds one notice: its id, the group it is filed under, a title, body content and the time it was
 * created.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A notice of the message centre.
 */
public class NoticeDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * content is declared before the other fields, which does not matter to Java serialization, as
	 * it matches fields by name.
	 */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private Long id;
	private Long groupId; // 所属分组
	private String title;
	private Date gmtCreate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
}
