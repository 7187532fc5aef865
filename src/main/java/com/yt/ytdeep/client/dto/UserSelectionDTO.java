package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A selection made by the user.
 */
public class UserSelectionDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
