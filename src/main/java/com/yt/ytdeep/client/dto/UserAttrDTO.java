package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An attribute of the user.
 */
public class UserAttrDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
