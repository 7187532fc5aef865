package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A message in the user post box.
 */
public class UserPostBoxDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
