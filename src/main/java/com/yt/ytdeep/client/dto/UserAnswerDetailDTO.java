package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * The detail of a user's answer to an exam item.
 */
public class UserAnswerDetailDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
