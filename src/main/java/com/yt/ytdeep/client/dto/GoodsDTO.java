package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Goods that can be bought with the account balance.
 */
public class GoodsDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
