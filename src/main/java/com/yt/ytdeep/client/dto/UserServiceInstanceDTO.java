package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A service the user has for a book.
 */
public class UserServiceInstanceDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
