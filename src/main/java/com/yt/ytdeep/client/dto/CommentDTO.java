package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A comment on a circle question.
 */
public class CommentDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
