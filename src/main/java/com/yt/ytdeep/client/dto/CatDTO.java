/*
 * Serializable category tree node: an id, a name and child nodes of the same type.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A category, with its child categories in catDTOList.
 */
public class CatDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * Children nest with no depth limit. A walker must handle both null and empty lists, and a
	 * node listed under itself would make a recursive walk never end.
	 */
	private List<CatDTO> catDTOList;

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

	public List<CatDTO> getCatDTOList() {
		return catDTOList;
	}

	public void setCatDTOList(List<CatDTO> catDTOList) {
		this.catDTOList = catDTOList;
	}
}
