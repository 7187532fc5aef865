/*
 * Holds one user's submission for a paper as a bean: the paper and crId it belongs to, the exam's
 * start and end times, and the answers by item. Nothing here checks that examEnd follows examStart
 * or that the map is filled.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A user's answers to a paper: the answers by exam item id, and when the exam ran.
 */
public class UserExamItemDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long examPaperId;
	private Long crId;
	private Date examStart;
	private Date examEnd;
	/**
	 * Keyed by exam item id; each value is a list of answer strings, so an item answered with
	 * several choices holds several entries.
	 */
	private Map<Long, List<String>> userAnswerMap;

	public Long getExamPaperId() {
		return examPaperId;
	}

	public void setExamPaperId(Long examPaperId) {
		this.examPaperId = examPaperId;
	}

	public Long getCrId() {
		return crId;
	}

	public void setCrId(Long crId) {
		this.crId = crId;
	}

	public Date getExamStart() {
		return examStart;
	}

	public void setExamStart(Date examStart) {
		this.examStart = examStart;
	}

	public Date getExamEnd() {
		return examEnd;
	}

	public void setExamEnd(Date examEnd) {
		this.examEnd = examEnd;
	}

	public Map<Long, List<String>> getUserAnswerMap() {
		return userAnswerMap;
	}

	public void setUserAnswerMap(Map<Long, List<String>> userAnswerMap) {
		this.userAnswerMap = userAnswerMap;
	}
}
