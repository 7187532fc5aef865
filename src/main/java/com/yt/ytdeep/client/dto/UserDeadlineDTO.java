package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * The deadline of the user's service.
 */
public class UserDeadlineDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
