/*
 * Serializable bean carrying a bug report as seven String fields with plain getter/setter pairs
 * and no id field.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A bug report sent from the app: the issue's fields and its uploaded screenshot.
 */
public class BugDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String issueTitle;
	private String issueDescription;
	private String issueAssignee;
	/**
	 * A single String despite the plural name, so several values must be packed into it by the
	 * caller.
	 */
	private String issueModules;
	private String issueVersion;
	/**
	 * images is likewise one String. One screenshot reference fits as it is, but more would need a
	 * separator chosen by the caller.
	 */
	private String images;
	/**
	 * build sits beside issueVersion as a separate String, and nothing here links or checks the
	 * two.
	 */
	private String build;

	public String getIssueTitle() {
		return issueTitle;
	}

	public void setIssueTitle(String issueTitle) {
		this.issueTitle = issueTitle;
	}

	public String getIssueDescription() {
		return issueDescription;
	}

	public void setIssueDescription(String issueDescription) {
		this.issueDescription = issueDescription;
	}

	public String getIssueAssignee() {
		return issueAssignee;
	}

	public void setIssueAssignee(String issueAssignee) {
		this.issueAssignee = issueAssignee;
	}

	public String getIssueModules() {
		return issueModules;
	}

	public void setIssueModules(String issueModules) {
		this.issueModules = issueModules;
	}

	public String getIssueVersion() {
		return issueVersion;
	}

	public void setIssueVersion(String issueVersion) {
		this.issueVersion = issueVersion;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}
}
