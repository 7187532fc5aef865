package com.ralriro.entity;

import java.io.Serializable;

/**
 * Result of one HTTP call: whether the call got an answer, the answer's body as data, and a
 * message when it did not.
 */
public class APIResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean success;
	private final T data;
	private final String msg;

	public APIResult(boolean success, T data, String msg) {
		this.success = success;
		this.data = data;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}
}
