/*
 * Groups one chapter entry with the section entries under it, all held as CrCodeDTO.
 */
package com.yt.ytdeep.client.dto;

import java.util.List;

public class BookChapter {
	private CrCodeDTO chapter;
	/**
	 * Declared public, so it can be read or replaced directly as well as through the accessors.
	 */
	public List<CrCodeDTO> sections;
	public CrCodeDTO getChapter() {
		return chapter;
	}
	public void setChapter(CrCodeDTO chapter) {
		this.chapter = chapter;
	}
	public List<CrCodeDTO> getSections() {
		return sections;
	}
	public void setSections(List<CrCodeDTO> sections) {
		this.sections = sections;
	}
}
