package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A group of notices of the message centre.
 */
public class NoticeGroupDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
