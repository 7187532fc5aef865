package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A topic of the word lists.
 */
public class WordTopicDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
