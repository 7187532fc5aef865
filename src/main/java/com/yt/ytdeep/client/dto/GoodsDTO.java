/*
 * A serializable bean naming one purchasable good and its price.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Goods that can be bought with the account balance.
 */
public class GoodsDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * Whole fen in a Long, so 1999 stands for 19.99 yuan and no floating rounding enters the
	 * price.
	 */
	private Long price; // 分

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

	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}
}
