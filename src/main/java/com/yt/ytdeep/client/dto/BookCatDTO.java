/*
 * Serializable two-level category node that pairs one category with the list of its child
 * categories.
 */
package com.yt.ytdeep.client.dto;

import java.io.Serializable;
import java.util.List;

public class BookCatDTO implements Serializable {
	
	private static final long serialVersionUID = -4896881483963265639L;
	private CatDTO cat;
	/**
	 * Null until set, so callers should not assume an empty list here.
	 */
	private List<CatDTO> childs;
	
	public CatDTO getCat() {
		return cat;
	}
	public void setCat(CatDTO cat) {
		this.cat = cat;
	}
	public List<CatDTO> getChilds() {
		return childs;
	}
	public void setChilds(List<CatDTO> childs) {
		this.childs = childs;
	}
}
