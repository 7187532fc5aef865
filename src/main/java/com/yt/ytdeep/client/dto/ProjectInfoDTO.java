/*
 * Bundles three lists that fill the choices of a bug report form: version numbers, module names
 * and developers as UserDTO objects.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * The bug tracker's project facts the bug report form offers: versions, modules and developers.
 */
public class ProjectInfoDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each setter stores the caller's list itself rather than a copy, so later changes to that
	 * list show through this object.
	 */
	private List<String> versionNoList;
	private List<String> moduleList;
	private List<UserDTO> userDTOList;

	public List<String> getVersionNoList() {
		return versionNoList;
	}

	public void setVersionNoList(List<String> versionNoList) {
		this.versionNoList = versionNoList;
	}

	public List<String> getModuleList() {
		return moduleList;
	}

	public void setModuleList(List<String> moduleList) {
		this.moduleList = moduleList;
	}

	public List<UserDTO> getUserDTOList() {
		return userDTOList;
	}

	public void setUserDTOList(List<UserDTO> userDTOList) {
		this.userDTOList = userDTOList;
	}
}
