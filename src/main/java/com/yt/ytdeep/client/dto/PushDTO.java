package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A pushed message. TYPE_HANDLE marks a message whose click is counted off the message centre's
 * red point.
 */
public class PushDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer TYPE_HANDLE = 1;
}
