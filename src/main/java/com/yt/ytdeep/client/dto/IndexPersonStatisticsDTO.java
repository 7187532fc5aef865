package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Statistics of the user's exams for the home page.
 */
public class IndexPersonStatisticsDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
