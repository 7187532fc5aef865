/*
 * Serializable two-level catalog node for spoken tests, whose level field says which of its two
 * child lists applies.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A catalog node of a spoken test: a chapter holds sections, a section holds the spoken items.
 */
public class CatalogDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Levels are boxed Integers 1 and 2, so compare with equals. A null level matches neither.
	 */
	public static final Integer CATALOG_LEVEL_CHAPTER = 1; // 章
	public static final Integer CATALOG_LEVEL_SECTION = 2; // 节

	private Long id;
	private String name;
	private Integer level;
	/**
	 * Nothing stops both lists being set on one node, so a reader should pick the list by level:
	 * level 1 reads sections and level 2 reads spokenItems.
	 */
	private List<CatalogDTO> sections;
	private List<SpokenItemDTO> spokenItems;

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

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public List<CatalogDTO> getSections() {
		return sections;
	}

	public void setSections(List<CatalogDTO> sections) {
		this.sections = sections;
	}

	public List<SpokenItemDTO> getSpokenItems() {
		return spokenItems;
	}

	public void setSpokenItems(List<SpokenItemDTO> spokenItems) {
		this.spokenItems = spokenItems;
	}
}
