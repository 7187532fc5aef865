package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A task that earns points.
 */
public class PointTaskDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
