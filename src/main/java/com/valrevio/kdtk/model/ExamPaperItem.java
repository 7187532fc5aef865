/*
 * Condenses a paper DTO into the fields a list of past papers shows, all copied once in the
 * constructor and only read afterwards through getters, so an item does not follow later changes
 * to the DTO.
 */
package com.valrevio.kdtk.model;

import com.yt.ytdeep.client.dto.ExamPaperDTO;

import java.io.Serializable;

/**
 * A paper as a list of past papers shows it: its id, title, year, difficulty, how many items it
 * has and how many users did it.
 */
public class ExamPaperItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String title;
    private String originalYear;
    private Float difficulty;
    private int itemCount;
    private Integer uvCounts;

    public ExamPaperItem(ExamPaperDTO paper) {
        this.id = paper.getId();
        this.title = paper.getTitle();
        this.originalYear = paper.getOriginalYear();
        this.difficulty = paper.getDifficulty();
        this.uvCounts = paper.getUvCounts();
        // The item count prefers the comma-separated id list, e.g. "12,15,30" splits into 3 parts;
        // a null or blank list falls back to the exercise count, and with neither set the count
        // stays 0.
        String ids = paper.getExamItemIds();
        if (ids != null && ids.trim().length() > 0) {
            this.itemCount = ids.split(",").length;
        } else if (paper.getExerciseCount() != null) {
            this.itemCount = paper.getExerciseCount();
        }
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOriginalYear() {
        return originalYear;
    }

    public Float getDifficulty() {
        return difficulty;
    }

    public int getItemCount() {
        return itemCount;
    }

    public Integer getUvCounts() {
        return uvCounts;
    }
}
