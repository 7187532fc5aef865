package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * The resources behind a QR code section.
 */
public class CrResourceDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
