package com.ralriro.entity;

import java.io.Serializable;

/**
 * Answer of an action that returns one plain value: the value as text in result (a count, a path,
 * or several values joined with ",").
 */
public class BaseType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * How a true flag reads inside result.
	 */
	public static final String BOOLEAN_TRUE = "true";

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
