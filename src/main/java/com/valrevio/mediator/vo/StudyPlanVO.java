package com.valrevio.mediator.vo;

import com.yt.ytdeep.client.dto.StudyPlanDTO;

/**
 * A study plan together with how many of its sections the user has passed.
 */
public class StudyPlanVO extends StudyPlanDTO {

    private static final long serialVersionUID = 1L;

    private Integer passNum;

    /**
     * A copy of the plan's data with the user's passed sections.
     */
    public StudyPlanVO(StudyPlanDTO plan, Integer passNum) {
        if (plan != null) {
            setId(plan.getId());
            setName(plan.getName());
            setDescription(plan.getDescription());
            setCover(plan.getCover());
            setThumbnails(plan.getThumbnails());
            setUrl(plan.getUrl());
            setPrice(plan.getPrice());
            setSectionNum(plan.getSectionNum());
            setLearnerCount(plan.getLearnerCount());
            setBreakThroughType(plan.getBreakThroughType());
            setChapters(plan.getChapters());
            setLives(plan.getLives());
            setPapers(plan.getPapers());
            setUsers(plan.getUsers());
        }
        this.passNum = passNum;
    }

    public Integer getPassNum() {
        return passNum;
    }

    public void setPassNum(Integer passNum) {
        this.passNum = passNum;
    }
}
