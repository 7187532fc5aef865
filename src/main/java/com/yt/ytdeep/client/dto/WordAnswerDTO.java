package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An answer option of a word exercise.
 */
public class WordAnswerDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
