package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One row of a ranking chart.
 */
public class ChartsDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The user of the row, the name shown for them and their place in the chart (1 the first). */
	private Long userId;
	private String userName;
	private Integer rank;
	/** Items the user answered right: in all, today, and in a row at best. */
	private Integer totalRightNum;
	private Integer todayRightNum;
	private Integer continueRightNum;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Integer getTotalRightNum() {
		return totalRightNum;
	}

	public void setTotalRightNum(Integer totalRightNum) {
		this.totalRightNum = totalRightNum;
	}

	public Integer getTodayRightNum() {
		return todayRightNum;
	}

	public void setTodayRightNum(Integer todayRightNum) {
		this.todayRightNum = todayRightNum;
	}

	public Integer getContinueRightNum() {
		return continueRightNum;
	}

	public void setContinueRightNum(Integer continueRightNum) {
		this.continueRightNum = continueRightNum;
	}
}
