package com.valrevio.learning.model;

import com.yt.ytdeep.client.dto.StudyPlanCatalogDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter of a study plan as the plan's page shows it: the chapter, its sections with the user's
 * state in each, and how many of them the user has passed.
 */
public class ChapterVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public StudyPlanCatalogDTO catalog;
    public List<SectionVO> sections;
    public int passCount;
}
