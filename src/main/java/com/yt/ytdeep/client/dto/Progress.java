package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Study progress of a channel tab.
 */
public class Progress extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
