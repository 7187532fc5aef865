/*
 * Carries display data for an order: a title, ready-made text for its type, a thumbnail and a
 * price.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * What an order is for, as the order detail page shows it. price is in fen.
 */
public class OrderDescription extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String orderTypeText;
	private String thumbnails;
	/**
	 * A whole number of fen, so 2500 shows as 25.00 yuan; divide by 100 only when formatting to
	 * keep the arithmetic exact.
	 */
	private Long price;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrderTypeText() {
		return orderTypeText;
	}

	public void setOrderTypeText(String orderTypeText) {
		this.orderTypeText = orderTypeText;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}
}
