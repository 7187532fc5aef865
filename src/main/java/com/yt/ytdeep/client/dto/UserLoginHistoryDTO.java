package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One login of the user.
 */
public class UserLoginHistoryDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
