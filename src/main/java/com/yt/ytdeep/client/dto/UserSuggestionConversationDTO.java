package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A feedback conversation of the user.
 */
public class UserSuggestionConversationDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
