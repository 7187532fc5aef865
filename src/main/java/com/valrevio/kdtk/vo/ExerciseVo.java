package com.valrevio.kdtk.vo;

import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;

/**
 * An exercise of the user as the lists of exercises show it: a finished one from the server (its
 * id is the exercise's) or an unfinished one from the local store (no id yet).
 */
public class ExerciseVo implements DataItem {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long examPaperId;
    private Integer exerciseType;
    private Integer paperType;
    private String title;
    /** When it was handed in, or started for an unfinished one (ms). */
    private Long time;
    private long totalNum;
    /** Right items of a finished exercise, items done of an unfinished one. */
    private long doneNum;
    private boolean finished;

    public ExerciseVo() {
    }

    /** A finished exercise. */
    public ExerciseVo(UserExcerciseDTO dto) {
        this.id = dto.getId();
        this.examPaperId = dto.getExamPaperId();
        this.exerciseType = dto.getExcerType();
        this.paperType = dto.getPaperType();
        this.title = dto.getTitle();
        this.time = dto.getGmtCreate() == null ? null : dto.getGmtCreate().getTime();
        this.totalNum = dto.getTotalNum() == null ? 0 : dto.getTotalNum();
        this.doneNum = dto.getRightNum() == null ? 0 : dto.getRightNum();
        this.finished = true;
    }

    /** An unfinished exercise. */
    public ExerciseVo(ExcerciseEntity entity) {
        this.id = entity.getId();
        this.examPaperId = entity.getPaperId();
        this.exerciseType = entity.getExcerType();
        this.paperType = entity.getPaperType();
        this.title = entity.getTitle();
        this.time = entity.getStartTime();
        this.totalNum = entity.getTotalNum() == null ? 0 : entity.getTotalNum();
        long undone = entity.getUnDoneNums() == null ? totalNum : entity.getUnDoneNums();
        this.doneNum = Math.max(0, totalNum - undone);
        this.finished = false;
    }

    public Long getId() {
        return id;
    }

    public Long getExamPaperId() {
        return examPaperId;
    }

    public Integer getExerciseType() {
        return exerciseType;
    }

    public Integer getPaperType() {
        return paperType;
    }

    public String getTitle() {
        return title;
    }

    public Long getTime() {
        return time;
    }

    public long getTotalNum() {
        return totalNum;
    }

    public long getDoneNum() {
        return doneNum;
    }

    public boolean isFinished() {
        return finished;
    }
}
