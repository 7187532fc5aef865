package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A book bought with the user account (account query results).
 */
public class AccountBookDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
