/*
 * Pairs one book with its chapter list so both travel in a single object; the class keeps the two
 * references as given and does no loading, copying or ordering of its own.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A book on the user's shelf with its catalog.
 */
public class UserBookDetailDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private BookDTO bookDTO;
	private List<BookChapter> chapters;

	public BookDTO getBookDTO() {
		return bookDTO;
	}

	public void setBookDTO(BookDTO bookDTO) {
		this.bookDTO = bookDTO;
	}

	public List<BookChapter> getChapters() {
		return chapters;
	}

	public void setChapters(List<BookChapter> chapters) {
		this.chapters = chapters;
	}
}
