package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One option (or the reference answer) of an exam item. A choice option (COMM or ERROR) that is
 * right has trueOption RIGHT; a SUBJECTIVE entry holds the answer text in description. order is
 * the option's place, 0 for A.
 */
public class ExamAnswerDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer EXAMANSWER_TYPE_COMM = 1; // 普通选项
	public static final Integer EXAMANSWER_TYPE_ERROR = 2; // 纠错选项
	public static final Integer EXAMANSWER_TYPE_SUBJECTIVE = 3; // 主观题答案
	public static final Integer EXAMANSWER_TRUEOPTION_RIGHT = 1; // 正确选项

	private String description;
	private Integer type;
	private Integer trueOption;
	private Integer status;
	private Integer order;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getTrueOption() {
		return trueOption;
	}

	public void setTrueOption(Integer trueOption) {
		this.trueOption = trueOption;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}
}
