/*
 * Describes one home-page card by id and numeric cardType, with the BookDTO that a book card
 * shows.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A card of the home page; a book card carries its book.
 */
public class HomeCardDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long cardId;
	private Integer cardType;
	/**
	 * book starts null and nothing here ties it to cardType, so check it for null before use.
	 */
	private BookDTO book;

	public Long getCardId() {
		return cardId;
	}

	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

	public Integer getCardType() {
		return cardType;
	}

	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}

	public BookDTO getBook() {
		return book;
	}

	public void setBook(BookDTO book) {
		this.book = book;
	}
}
