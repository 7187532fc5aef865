package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An exam course. Public courses are shared by all majors; the politics course is compulsory.
 */
public class CourseDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer COURSE_TYPE_PUBLIC = 1; // 公共课
	public static final Integer COURSE_TYPE_SPECIAL = 2; // 专业课
	public static final Long COURSE_ZHENGZHI = 1L; // 政治(必选)

	private Long id;
	private String name;
	private Integer type;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
