package com.valrevio.mediator.params;

import java.io.Serializable;

/**
 * Where the user stands in a study plan, for the pages that show or share it: the plan and the
 * section, days since joining, learners, passed and total sections, and the plan's link.
 */
public class StudyPlanParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String planName;
    private final String sectionName;
    private final Integer joinDays;
    private final Integer learnerCount;
    private final Integer passNum;
    private final Integer sectionNum;
    private final String url;

    public StudyPlanParams(String planName, String sectionName, Integer joinDays, Integer learnerCount,
                           Integer passNum, Integer sectionNum, String url) {
        this.planName = planName;
        this.sectionName = sectionName;
        this.joinDays = joinDays;
        this.learnerCount = learnerCount;
        this.passNum = passNum;
        this.sectionNum = sectionNum;
        this.url = url;
    }

    public String getPlanName() {
        return planName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public Integer getJoinDays() {
        return joinDays;
    }

    public Integer getLearnerCount() {
        return learnerCount;
    }

    public Integer getPassNum() {
        return passNum;
    }

    public Integer getSectionNum() {
        return sectionNum;
    }

    public String getUrl() {
        return url;
    }
}
