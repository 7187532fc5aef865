package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An exam item the user answered wrong.
 */
public class UserMistakeDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
