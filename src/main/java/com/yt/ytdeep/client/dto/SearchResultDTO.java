package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One hit of an exam item search.
 */
public class SearchResultDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
