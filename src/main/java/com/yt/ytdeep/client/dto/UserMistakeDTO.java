package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An exam item the user answered wrong: the item, the channel it belongs to and the item's text
 * (for the list of mistakes).
 */
public class UserMistakeDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long examItemId;
	private Long channelId;
	private String title;

	public Long getExamItemId() {
		return examItemId;
	}

	public void setExamItemId(Long examItemId) {
		this.examItemId = examItemId;
	}

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
