package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A user's exercise. The USEREXCERCISE_EXCERTYPE_* values are the kinds of exercise; real and
 * simulation papers share their numbers with ExamPaperDTO's paper types.
 */
public class UserExcerciseDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer USEREXCERCISE_EXCERTYPE_REALLY = 1; // 真题
	public static final Integer USEREXCERCISE_EXCERTYPE_SIMULATION = 3; // 模拟
	public static final Integer USEREXCERCISE_EXCERTYPE_SMART = 5; // 智能练习
	public static final Integer USEREXCERCISE_EXCERTYPE_SPECIAL = 6; // 专项练习
	public static final Integer USEREXCERCISE_EXCERTYPE_MISTAKE = 7; // 错题练习

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
