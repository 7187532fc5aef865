package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An exercise channel. The TYPE_* values name the kinds of channel statistics the app asks for.
 */
public class ChannelDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer TYPE_EXERCISE_NUM = 1; // 做题数
	public static final Integer TYPE_KNOWLEDGES_VIEW = 2; // 知识点浏览
}
