package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Filter kinds of the online classroom list.
 */
public class ClassesTypeDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer TYPE_YEAR = 1; // 年份
	public static final Integer TYPE_CLASSTYPE = 2; // 班型
	public static final Integer TYPE_ORGANIZATION = 3; // 机构
}
