/*
 * Serializable category bean with no fields of its own, only a serialVersionUID.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A video category.
 */
public class CategoryDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
