package com.valrevio.kdtk.exam.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.valrevio.kdtk.exam.operate.ExamOperate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the report of a finished exercise shows: title, submit time, how many items (or points)
 * there were and how many were right, the exercise id and sign the share link needs, and the
 * state of every item for the answer card (answerStatusArr, in the exercise's order).
 */
public class ReportModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int totalCount;
    private int correctCount;
    private String exerciseId;
    private String exerciseIdSign;
    private String title;
    private long submitTime;
    private ExamOperate[] answerStatusArr = new ExamOperate[0];

    /**
     * Takes the state of each item from the operates: with needCalScore 1 each answered item is
     * judged again with its item where that is loaded, with 0 the states they carry stand.
     * Answers the items not answered right (their number is the number of errors); the states of
     * all items are kept for the answer card.
     */
    public ExamOperate[] generateAnswerStatusArr(ExamOperate[] operates, Integer paperType, Integer exerciseType,
                                                 int needCalScore) {
        List<ExamOperate> wrong = new ArrayList<ExamOperate>();
        if (operates == null) {
            operates = new ExamOperate[0];
        }
        for (ExamOperate each : operates) {
            if (needCalScore == 1) {
                each.judge();
            }
            if (!each.isRight()) {
                wrong.add(each);
            }
        }
        this.answerStatusArr = operates;
        return wrong.toArray(new ExamOperate[wrong.size()]);
    }

    /**
     * The states as the server judged them: results[i] is item examItems[i] (true right, false
     * wrong, null not judged), userAnswers the answers given by item id. Answers the items not
     * answered right.
     */
    public ExamOperate[] generateAnswerStatusArr(List<Boolean> results, String[] examItems,
                                                 Map<Long, List<String>> userAnswers) {
        List<ExamOperate> all = new ArrayList<ExamOperate>();
        List<ExamOperate> wrong = new ArrayList<ExamOperate>();
        if (examItems == null) {
            examItems = new String[0];
        }
        for (int i = 0; i < examItems.length; i++) {
            Long itemId;
            try {
                itemId = Long.valueOf(examItems[i]);
            } catch (NumberFormatException e) {
                continue;
            }
            ExamOperate operate = new ExamOperate(itemId, all.size());
            if (userAnswers != null && userAnswers.get(itemId) != null) {
                operate.setUserAnswerList(userAnswers.get(itemId));
            }
            Boolean result = results != null && i < results.size() ? results.get(i) : null;
            if (result == null) {
                operate.setUserAnswerState(ExamOperate.STATE_NONE);
            } else {
                operate.setUserAnswerState(result ? ExamOperate.STATE_RIGHT : ExamOperate.STATE_WRONG);
            }
            all.add(operate);
            if (!operate.isRight()) {
                wrong.add(operate);
            }
        }
        this.answerStatusArr = all.toArray(new ExamOperate[all.size()]);
        return wrong.toArray(new ExamOperate[wrong.size()]);
    }

    /**
     * The answers to hand in, by item id; an item not answered has an empty list.
     */
    public Map<Long, List<String>> generateUserAnswerMap(ExamOperate[] operates) {
        Map<Long, List<String>> answers = new HashMap<Long, List<String>>();
        if (operates != null) {
            for (ExamOperate each : operates) {
                List<String> list = each.getUserAnswerList();
                answers.put(each.getExamItemId(), list == null ? new ArrayList<String>() : new ArrayList<String>(list));
            }
        }
        return answers;
    }

    public ExamOperate[] getAnswerStatusArr() {
        return answerStatusArr;
    }

    public void setAnswerStatusArr(ExamOperate[] answerStatusArr) {
        this.answerStatusArr = answerStatusArr == null ? new ExamOperate[0] : answerStatusArr;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExerciseIdSign() {
        return exerciseIdSign;
    }

    public void setExerciseIdSign(String exerciseIdSign) {
        this.exerciseIdSign = exerciseIdSign;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * The share of right items, 0 to 100.
     */
    @JSONField(serialize = false)
    public int getCorrectPercent() {
        return totalCount <= 0 ? 0 : Math.round(correctCount * 100f / totalCount);
    }
}
