/*
 * Carries one user's progress in a study plan as a bean, beside the plan itself. Section ids
 * passed and unlocked travel as comma-joined strings, stars as a map by section id, and the counts
 * arrive precomputed; nothing here parses or cross-checks them.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Map;

/**
 * A user's progress in a study plan: sections unlocked and passed (ids joined with ","), stars
 * by section and days since joining.
 */
public class UserStudyPlanDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private StudyPlanDTO studyPlan;
	private Integer joinDays;
	private Integer passNum;
	/**
	 * passIds and unclockIds are comma-joined section ids, e.g. "3,5,8"; passNum is set
	 * separately, and nothing here checks that it equals the number of ids in passIds.
	 */
	private String passIds;
	private String unclockIds;
	/**
	 * Keyed by the section id as a String, so lookups need the text form, e.g. "5" and not 5L.
	 */
	private Map<String, Integer> starMap;

	public StudyPlanDTO getStudyPlan() {
		return studyPlan;
	}

	public void setStudyPlan(StudyPlanDTO studyPlan) {
		this.studyPlan = studyPlan;
	}

	public Integer getJoinDays() {
		return joinDays;
	}

	public void setJoinDays(Integer joinDays) {
		this.joinDays = joinDays;
	}

	public Integer getPassNum() {
		return passNum;
	}

	public void setPassNum(Integer passNum) {
		this.passNum = passNum;
	}

	public String getPassIds() {
		return passIds;
	}

	public void setPassIds(String passIds) {
		this.passIds = passIds;
	}

	public String getUnclockIds() {
		return unclockIds;
	}

	public void setUnclockIds(String unclockIds) {
		this.unclockIds = unclockIds;
	}

	public Map<String, Integer> getStarMap() {
		return starMap;
	}

	public void setStarMap(Map<String, Integer> starMap) {
		this.starMap = starMap;
	}
}
