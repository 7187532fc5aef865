package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * The categories a user follows, as ids joined with ",".
 */
public class UserCatDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String catIds;

	public String getCatIds() {
		return catIds;
	}

	public void setCatIds(String catIds) {
		this.catIds = catIds;
	}
}
