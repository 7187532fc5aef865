/*
 * Serializable click-read catalog node whose level picks between its sections and its pages, with
 * a pid and an authType kept on each node.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A catalog node of a click-read book: a chapter holds sections, a section holds pages.
 * authType takes CrCodeDTO's CRCODE_AUTH_CODE_* values.
 */
public class ClickReadCatalogDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer CLICKREADCATALOG_LEVEL_CHAPTER = 1; // 章
	public static final Integer CLICKREADCATALOG_LEVEL_SECTION = 2; // 节
	/**
	 * This is an authType code, not a level, even though it is kept beside the levels; its value 8
	 * matches neither level value.
	 */
	public static final Integer CRCODE_AUTH_CODE_BOOK_SHIDUCRCODE = 8; // 试读

	private Long id;
	private String name; // 章节名
	/**
	 * pid holds, as an id, the same parent link that sections already holds as objects, so code
	 * that builds a tree must keep the two in step.
	 */
	private Long pid;
	private Integer level;
	private Integer authType;
	private List<ClickReadCatalogDTO> sections;
	/**
	 * Holds ClickReadPage, not ClickReadPageDTO, so server page rows need converting before they
	 * go in.
	 */
	private List<ClickReadPage> pages;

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

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getAuthType() {
		return authType;
	}

	public void setAuthType(Integer authType) {
		this.authType = authType;
	}

	public List<ClickReadCatalogDTO> getSections() {
		return sections;
	}

	public void setSections(List<ClickReadCatalogDTO> sections) {
		this.sections = sections;
	}

	public List<ClickReadPage> getPages() {
		return pages;
	}

	public void setPages(List<ClickReadPage> pages) {
		this.pages = pages;
	}
}
