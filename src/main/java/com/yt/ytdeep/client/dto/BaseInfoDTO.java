package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Basic information the base info service returns.
 */
public class BaseInfoDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
