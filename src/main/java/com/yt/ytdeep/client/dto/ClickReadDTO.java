/*
 * Serializable click-read book bean: name, access code and value, package size, spoken flag and
 * its chapter tree.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A click-read (点读) book with its catalog. authType says what reading needs, authVal the price
 * in fen when it must be bought.
 */
public class ClickReadDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only codes 0 and 4 are named here. Compare authType with equals; a null authType matches
	 * neither.
	 */
	public static final Integer CLICKREAD_AUTHTYPE_NEED_NO = 0; // 免费
	public static final Integer CLICKREAD_AUTHTYPE_NEED_BUY = 4; // 需要购买

	private Long id;
	private String bookName;
	private Integer authType;
	private String authVal;
	/**
	 * A byte count held as a Long, so packages over 2 GB fit; e.g. 52428800 is 50 MiB.
	 */
	private Long length; // 点读包大小, 字节
	/**
	 * A Boolean that stays null until set, so unboxing it without a check throws
	 * NullPointerException.
	 */
	private Boolean spoken; // 是否有口语评测
	/**
	 * Top of the catalog tree; each entry is a chapter whose sections hold the pages.
	 */
	private List<ClickReadCatalogDTO> chapters;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public Integer getAuthType() {
		return authType;
	}

	public void setAuthType(Integer authType) {
		this.authType = authType;
	}

	public String getAuthVal() {
		return authVal;
	}

	public void setAuthVal(String authVal) {
		this.authVal = authVal;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public Boolean getSpoken() {
		return spoken;
	}

	public void setSpoken(Boolean spoken) {
		this.spoken = spoken;
	}

	public List<ClickReadCatalogDTO> getChapters() {
		return chapters;
	}

	public void setChapters(List<ClickReadCatalogDTO> chapters) {
		this.chapters = chapters;
	}
}
