package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One row of a ranking chart.
 */
public class ChartsDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
