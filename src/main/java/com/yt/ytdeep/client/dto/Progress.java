package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Study progress of a channel tab.
 */
public class Progress extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The channel the progress is of, its name and its parent channel (null for a root). */
	private Long channelId;
	private String name;
	private Long pid;
	/** What counts under the channel and its sub-channels (done, or kept as favourites). */
	private Integer num;
	/** All there is under the channel and its sub-channels; null when not known. */
	private Integer total;

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
}
