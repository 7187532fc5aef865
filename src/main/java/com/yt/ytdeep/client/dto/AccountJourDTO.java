package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One entry of the account journal (money in or out).
 */
public class AccountJourDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
