package com.valrevio.learning.model;

import com.yt.ytdeep.client.dto.StudyPlanCatalogDTO;

import java.io.Serializable;

/**
 * A section of a study plan with the user's state in it: 1 locked, 2 unlocked, 3 passed, 4 open
 * (a plan open throughout, bought); and the stars (0 to 3) the user earned passing it.
 */
public class SectionVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATE_LOCKED = 1;
    public static final int STATE_UNLOCKED = 2;
    public static final int STATE_PASSED = 3;
    public static final int STATE_OPEN = 4;

    public StudyPlanCatalogDTO catalog;
    public int state;
    public int stars;
}
