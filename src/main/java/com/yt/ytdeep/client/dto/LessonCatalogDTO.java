package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A chapter of a lesson.
 */
public class LessonCatalogDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
