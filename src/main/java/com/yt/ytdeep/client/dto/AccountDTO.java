package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * The user's account (balance) as the account query returns it.
 */
public class AccountDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
