package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Screen facts of the user's device that the server uses to pick image sizes.
 */
public class DeviceInfo extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer dpi;

	public Integer getDpi() {
		return dpi;
	}

	public void setDpi(Integer dpi) {
		this.dpi = dpi;
	}
}
