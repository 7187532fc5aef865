package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Extended profile information of the user.
 */
public class UserExtendInfoDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
