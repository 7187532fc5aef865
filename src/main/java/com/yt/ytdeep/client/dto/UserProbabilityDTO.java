/*
 * Adds no fields of its own; it carries only what BaseDTO holds.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Pass probability of the user.
 */
public class UserProbabilityDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
