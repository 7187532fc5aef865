package com.valrevio.mediator.event;

/**
 * Posted when the user passed a section of a study plan.
 */
public class SectionPassEvent {

    public Long planId;

    public SectionPassEvent(Long planId) {
        this.planId = planId;
    }
}
