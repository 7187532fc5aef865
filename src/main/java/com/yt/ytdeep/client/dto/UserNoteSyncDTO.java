package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A batch of user notes to synchronise.
 */
public class UserNoteSyncDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
