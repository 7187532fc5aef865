/*
 * Records one finished exercise of a user as a bean: which paper and kind of exercise it was, how
 * many items were right, the score and when it was handed in. The class computes nothing; counts
 * and scores arrive already worked out, and excerType is matched against the
 * USEREXCERCISE_EXCERTYPE_* codes.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's exercise. The USEREXCERCISE_EXCERTYPE_* values are the kinds of exercise; real and
 * simulation papers share their numbers with ExamPaperDTO's paper types.
 */
public class UserExcerciseDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The codes are 1, 3, 5, 6 and 7; 2 and 4 are not assigned here, and 1 and 3 share their
	 * numbers with the paper types.
	 */
	public static final Integer USEREXCERCISE_EXCERTYPE_REALLY = 1; // 真题
	public static final Integer USEREXCERCISE_EXCERTYPE_SIMULATION = 3; // 模拟
	public static final Integer USEREXCERCISE_EXCERTYPE_SMART = 5; // 智能练习
	public static final Integer USEREXCERCISE_EXCERTYPE_SPECIAL = 6; // 专项练习
	public static final Integer USEREXCERCISE_EXCERTYPE_MISTAKE = 7; // 错题练习

	private Long id;
	private Long userId;
	private Long examPaperId;//试卷编号
	private String title;//练习标题
	/**
	 * Holds one of the USEREXCERCISE_EXCERTYPE_* codes; paperType is a separate field for the
	 * paper's own type.
	 */
	private Integer excerType;//练习类型
	private Integer paperType;//试卷类型
	/**
	 * totalNum and rightNum count items while score and totalScore count points, e.g. 8 of 10
	 * items right may give 64 of 80 points; the class works out neither ratio, and the boxed
	 * values stay null until set.
	 */
	private Integer totalNum;//题目数
	private Integer rightNum;//答对的题目数
	private Integer score;//得分
	private Integer totalScore;//总分
	/**
	 * Per its comment this is the hand-in time, so sorting exercises by it orders them by
	 * submission.
	 */
	private Date gmtCreate;//交卷时间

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

	public Long getExamPaperId() {
		return examPaperId;
	}

	public void setExamPaperId(Long examPaperId) {
		this.examPaperId = examPaperId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getExcerType() {
		return excerType;
	}

	public void setExcerType(Integer excerType) {
		this.excerType = excerType;
	}

	public Integer getPaperType() {
		return paperType;
	}

	public void setPaperType(Integer paperType) {
		this.paperType = paperType;
	}

	public Integer getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(Integer totalNum) {
		this.totalNum = totalNum;
	}

	public Integer getRightNum() {
		return rightNum;
	}

	public void setRightNum(Integer rightNum) {
		this.rightNum = rightNum;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(Integer totalScore) {
		this.totalScore = totalScore;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
}
