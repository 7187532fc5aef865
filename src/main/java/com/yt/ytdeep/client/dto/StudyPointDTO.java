package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A knowledge point (study point) of a channel.
 */
public class StudyPointDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
