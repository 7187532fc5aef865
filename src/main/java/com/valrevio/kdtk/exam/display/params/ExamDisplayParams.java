package com.valrevio.kdtk.exam.display.params;

import java.io.Serializable;

/**
 * How an exercise screen shows its items. The defaults are a test: the items can be answered and
 * submitted, the user's answers are shown and no resolutions. A resolution (analysis) view turns
 * answering off and resolutions on. Handed to ExerciseActivity through BeanManager under
 * PARAM_KEY, and returned in a result intent's extras under the same key.
 */
public class ExamDisplayParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String PARAM_KEY = "exam_display_params";

    /** 能否答题 */
    private boolean canDoExam = true;
    /** 能否交卷 */
    private boolean canSubmitExam = true;
    /** 是否显示解析 */
    private boolean needResolution = false;
    /** 是否显示用户的答案 */
    private boolean needShowUserAnswer = true;
    /** 能否从列表中移除题目（错题、收藏） */
    private boolean canDelete = false;

    public boolean getCanDoExam() {
        return canDoExam;
    }

    public void setCanDoExam(boolean canDoExam) {
        this.canDoExam = canDoExam;
    }

    public boolean getCanSubmitExam() {
        return canSubmitExam;
    }

    public void setCanSubmitExam(boolean canSubmitExam) {
        this.canSubmitExam = canSubmitExam;
    }

    public boolean getNeedResolution() {
        return needResolution;
    }

    public void setNeedResolution(boolean needResolution) {
        this.needResolution = needResolution;
    }

    public boolean getNeedShowUserAnswer() {
        return needShowUserAnswer;
    }

    public void setNeedShowUserAnswer(boolean needShowUserAnswer) {
        this.needShowUserAnswer = needShowUserAnswer;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    /**
     * Takes over every setting of other; a null other changes nothing.
     */
    public void setData(ExamDisplayParams other) {
        if (other == null) {
            return;
        }
        this.canDoExam = other.canDoExam;
        this.canSubmitExam = other.canSubmitExam;
        this.needResolution = other.needResolution;
        this.needShowUserAnswer = other.needShowUserAnswer;
        this.canDelete = other.canDelete;
    }
}
