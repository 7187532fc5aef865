/*
 * Forms a tree in which a chapter's sections are nodes of this same type.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter of a study plan, or a section of a chapter.
 */
public class StudyPlanCatalogDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * Nothing limits depth, as a section may hold sections of its own, so walk it recursively; a
	 * node that lists itself would make such a walk never end.
	 */
	private List<StudyPlanCatalogDTO> sections;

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

	public List<StudyPlanCatalogDTO> getSections() {
		return sections;
	}

	public void setSections(List<StudyPlanCatalogDTO> sections) {
		this.sections = sections;
	}
}
