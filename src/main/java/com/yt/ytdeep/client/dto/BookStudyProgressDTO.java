/*
 * Carries a user's study progress for one book: the last resource viewed, which kind of action
 * came last with its text, and display-ready strings for progress, first study date, days studied
 * and hours. Every progress value is held as prebuilt text, so the only non-text values here are
 * the book id, the last resource and the action type.
 */
package com.yt.ytdeep.client.dto;

import java.io.Serializable;

public class BookStudyProgressDTO implements Serializable{

	private static final long serialVersionUID = 1988966332907435864L;

	/**
	 * Codes for lastViewActionType: 1 means the last action was viewing a resource, and 2 means it
	 * was viewing the book's detail page. The setter does not check that a value is one of these.
	 */
	public static final Integer LAST_VIEW_ACTION_TYPE_VIEWRESOURCE=1;
	public static final Integer LAST_VIEW_ACTION_TYPE_BOOKDETAIL=2;
	
	private Long bookId;
	//最后浏览的内容
	private ResourceDTO lastViewRes;
	//最后浏览的动作文案 如：观看视频【讲第几课】
	private String lastViewActionText;
	//最后浏览的动作 1 观看了资源  2 查看了图书详情
	private Integer lastViewActionType;
	//学习进度文案
	private String studyProgressText;
	//首次学习日期文案
	private String firstStudyDateText;
	//已学习天数文案
	private String studyDaysText;
	//已学习时长文案
	private String totalHoursText;
	//进度文案 如 4/100
	private String progressText;
	
	
	/**
	 * Compare this with the constants using equals, since both sides are boxed Integers and ==
	 * compares references.
	 */
	public Integer getLastViewActionType() {
		return lastViewActionType;
	}
	public void setLastViewActionType(Integer lastViewActionType) {
		this.lastViewActionType = lastViewActionType;
	}
	public Long getBookId() {
		return bookId;
	}
	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}
	public ResourceDTO getLastViewRes() {
		return lastViewRes;
	}
	public void setLastViewRes(ResourceDTO lastViewRes) {
		this.lastViewRes = lastViewRes;
	}
	public String getLastViewActionText() {
		return lastViewActionText;
	}
	public void setLastViewActionText(String lastViewActionText) {
		this.lastViewActionText = lastViewActionText;
	}
	public String getStudyProgressText() {
		return studyProgressText;
	}
	public void setStudyProgressText(String studyProgressText) {
		this.studyProgressText = studyProgressText;
	}
	public String getFirstStudyDateText() {
		return firstStudyDateText;
	}
	public void setFirstStudyDateText(String firstStudyDateText) {
		this.firstStudyDateText = firstStudyDateText;
	}
	public String getStudyDaysText() {
		return studyDaysText;
	}
	public void setStudyDaysText(String studyDaysText) {
		this.studyDaysText = studyDaysText;
	}
	public String getTotalHoursText() {
		return totalHoursText;
	}
	public void setTotalHoursText(String totalHoursText) {
		this.totalHoursText = totalHoursText;
	}
	public String getProgressText() {
		return progressText;
	}
	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}
}
