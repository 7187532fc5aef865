/*
 * Holds a spoken test's id and its chapters as CatalogDTO entries in list order.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A spoken English test of a book, by chapters.
 */
public class SpokenDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Stored and returned by reference, so editing the list changes this test's chapters.
	 */
	private List<CatalogDTO> chapters;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<CatalogDTO> getChapters() {
		return chapters;
	}

	public void setChapters(List<CatalogDTO> chapters) {
		this.chapters = chapters;
	}
}
