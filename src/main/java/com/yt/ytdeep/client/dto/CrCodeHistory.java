package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A QR code the user has scanned before.
 */
public class CrCodeHistory extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
