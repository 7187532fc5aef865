package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * The solution of an exam item.
 */
public class SolutionDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
