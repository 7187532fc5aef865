/*
 * A serializable bean that declares no fields of its own beyond BaseDTO's.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Statistics for the home page.
 */
public class IndexStatisticsDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
