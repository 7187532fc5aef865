package com.ralriro.entity;

import java.io.Serializable;

/**
 * One entry of a data dictionary (EnumDTOs): an int value and its description.
 */
public class EnumDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer intVal;
	private final String desc;

	public EnumDTO(Integer intVal, String desc) {
		this.intVal = intVal;
		this.desc = desc;
	}

	public Integer getIntVal() {
		return intVal;
	}

	public String getDesc() {
		return desc;
	}
}
