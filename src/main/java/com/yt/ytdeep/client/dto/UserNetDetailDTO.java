package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Details of the user's network, reported by NetDetailDTO.
 */
public class UserNetDetailDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
