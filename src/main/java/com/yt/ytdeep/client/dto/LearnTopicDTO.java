/*
 * A serializable bean whose only own field is the topic's name, a String that starts out null.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A learning topic of the recommend page.
 */
public class LearnTopicDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
