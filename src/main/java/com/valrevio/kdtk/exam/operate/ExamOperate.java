package com.valrevio.kdtk.exam.operate;

import com.alibaba.fastjson.annotation.JSONField;
import com.yt.ytdeep.client.dto.ExamItemDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of an exercise and what the user did with it: the item id, its position in the
 * exercise (order), the item once loaded, the answers given and whether they are right.
 * <p>
 * Answers are kept the way the server takes them (UserExamItemDTO.userAnswerMap): for choice and
 * judge items the indexes of the chosen options in the item's answer list ("0", "2"), for blanks
 * one text per blank, and for a synthesis answer the text followed by the image addresses joined
 * with commas.
 */
public class ExamOperate implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Not answered, or not judged. */
    public static final byte STATE_NONE = 0;
    public static final byte STATE_RIGHT = 1;
    public static final byte STATE_WRONG = -1;

    private Long examItemId;
    private int order;
    private Integer answerType;
    private List<String> userAnswerList = new ArrayList<String>();
    private byte userAnswerState = STATE_NONE;
    private ExamItemDTO examItemDTO;

    public ExamOperate() {
    }

    public ExamOperate(Long examItemId, int order) {
        this.examItemId = examItemId;
        this.order = order;
    }

    /**
     * Copies what other holds; used to turn an operate read back from its saved form into the
     * kind its item needs.
     */
    protected void copyFrom(ExamOperate other) {
        this.examItemId = other.examItemId;
        this.order = other.order;
        this.answerType = other.answerType;
        this.userAnswerList = other.userAnswerList == null ? new ArrayList<String>()
                : new ArrayList<String>(other.userAnswerList);
        this.userAnswerState = other.userAnswerState;
        this.examItemDTO = other.examItemDTO;
    }

    public Long getExamItemId() {
        return examItemId;
    }

    public void setExamItemId(Long examItemId) {
        this.examItemId = examItemId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Integer getAnswerType() {
        return answerType;
    }

    public void setAnswerType(Integer answerType) {
        this.answerType = answerType;
    }

    public List<String> getUserAnswerList() {
        return userAnswerList;
    }

    public void setUserAnswerList(List<String> userAnswerList) {
        this.userAnswerList = userAnswerList == null ? new ArrayList<String>()
                : new ArrayList<String>(userAnswerList);
    }

    /**
     * The answers given, as sent to the server.
     */
    @JSONField(serialize = false)
    public List<String> getUserAnswer() {
        return userAnswerList;
    }

    public byte getUserAnswerState() {
        return userAnswerState;
    }

    public void setUserAnswerState(byte userAnswerState) {
        this.userAnswerState = userAnswerState;
    }

    public ExamItemDTO getExamItemDTO() {
        return examItemDTO;
    }

    /**
     * Keeps the loaded item; its answer type becomes the operate's.
     */
    public void setExamItemDTO(ExamItemDTO examItemDTO) {
        this.examItemDTO = examItemDTO;
        if (examItemDTO != null && examItemDTO.getAnswerType() != null) {
            this.answerType = examItemDTO.getAnswerType();
        }
    }

    /**
     * Whether any non-blank answer was given.
     */
    @JSONField(serialize = false)
    public boolean isAnswered() {
        if (userAnswerList == null) {
            return false;
        }
        for (String each : userAnswerList) {
            if (each != null && each.trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    @JSONField(serialize = false)
    public boolean isRight() {
        return userAnswerState == STATE_RIGHT;
    }

    /**
     * Whether the answer was given to a chosen option (index in the item's answer list).
     */
    public boolean isOptionChosen(int optionIndex) {
        return userAnswerList != null && userAnswerList.contains(String.valueOf(optionIndex));
    }

    /**
     * Judges the given answers with the loaded item (ExamItemDTO.answerIsRight) and keeps the
     * result; with no item loaded or nothing answered the state stays as it is, or becomes
     * STATE_NONE when nothing is answered.
     */
    public byte judge() {
        if (!isAnswered()) {
            userAnswerState = STATE_NONE;
        } else if (examItemDTO != null && examItemDTO.getAnswerType() != null) {
            try {
                userAnswerState = examItemDTO.answerIsRight(userAnswerList) ? STATE_RIGHT : STATE_WRONG;
            } catch (RuntimeException e) {
                // An item whose options lack their status, type or right flag can't be judged
                // here; the server judges it when the paper is handed in.
                userAnswerState = STATE_NONE;
            }
        }
        return userAnswerState;
    }
}
