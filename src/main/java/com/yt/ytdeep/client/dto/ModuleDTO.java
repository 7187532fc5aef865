/*
 * Holds one recommend-page module: an id, a display name, a numeric type and two content lists,
 * books and studyPlans.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A module of the recommend page: a titled group of books or click-read books, or of study
 * plans.
 */
public class ModuleDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer MODULE_TYPE_BOOK = 1; // 图书
	public static final Integer MODULE_TYPE_CLICK_READ = 2; // 点读书

	private Long id;
	private String name;
	/**
	 * Compare type with MODULE_TYPE_BOOK.equals(type) rather than ==, as both are boxed Integers;
	 * equals also returns false for a null type.
	 */
	private Integer type;
	/**
	 * Nothing here ties these lists to type, so either may be null whatever type holds.
	 */
	private List<BookDTO> books;
	private List<StudyPlanDTO> studyPlans;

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

	public List<BookDTO> getBooks() {
		return books;
	}

	public void setBooks(List<BookDTO> books) {
		this.books = books;
	}

	public List<StudyPlanDTO> getStudyPlans() {
		return studyPlans;
	}

	public void setStudyPlans(List<StudyPlanDTO> studyPlans) {
		this.studyPlans = studyPlans;
	}
}
