/*
 * Reports one channel's result in a finished exercise as a plain serializable bean: the channel,
 * its parent, its item count and how many were answered right.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Result details of one channel (knowledge area) of a finished exercise.
 */
public class ExamChannelDeatil extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long channelId;//通道（知识点）编号
	private String channelName;//通道名称
	private Long parentId;//上级通道编号
	/**
	 * Both counts are boxed Integers that start out null, so a caller working out a rate such as
	 * rightCount 7 of totalCount 10, i.e. 70%, must guard against null and a zero total.
	 */
	private Integer totalCount;//本通道的题目数
	private Integer rightCount;//本通道答对的题目数

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getRightCount() {
		return rightCount;
	}

	public void setRightCount(Integer rightCount) {
		this.rightCount = rightCount;
	}
}
