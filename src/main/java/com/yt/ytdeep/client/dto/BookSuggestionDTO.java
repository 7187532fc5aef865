package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A book the server suggests to the user.
 */
public class BookSuggestionDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
