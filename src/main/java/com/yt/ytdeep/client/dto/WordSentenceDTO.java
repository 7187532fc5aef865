package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An example sentence of a word.
 */
public class WordSentenceDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
