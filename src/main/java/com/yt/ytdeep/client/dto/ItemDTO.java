package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An item of the item query.
 */
public class ItemDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
