package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * An upload token for the file storage and the host files are uploaded to.
 */
public class StorgeToken extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	private String host;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
