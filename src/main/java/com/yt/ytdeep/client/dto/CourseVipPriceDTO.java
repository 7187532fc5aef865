package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A VIP price plan of a course.
 */
public class CourseVipPriceDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
