package com.valrevio.kdtk.exam.model;

import com.yt.ytdeep.client.dto.ExamItemDTO;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One line of an answer card (PaperExamCradDTO): an item of the paper, how many options it has,
 * its number on the card, its answer type, and the options the user marked (indexes as text,
 * "0" for the first option, the form the server takes).
 */
public class ExerciseItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long itemId;
    private int optionNum;
    private int number;
    private int answerType;
    private Set<String> mAnswerSet = new LinkedHashSet<String>();

    public ExerciseItem(Long itemId, int optionNum, int number, int answerType) {
        this.itemId = itemId;
        this.optionNum = optionNum;
        this.number = number;
        this.answerType = answerType;
    }

    public Long getItemId() {
        return itemId;
    }

    public int getOptionNum() {
        return optionNum;
    }

    public int getNumber() {
        return number;
    }

    public int getAnswerType() {
        return answerType;
    }

    /**
     * Only a multiple-choice item takes more than one option.
     */
    public boolean isMultiple() {
        return ExamItemDTO.EXAMITEM_ANSWERTYPE_MULTIPLE.intValue() == answerType;
    }

    public Set<String> getmAnswerSet() {
        return mAnswerSet;
    }

    public boolean isChosen(int option) {
        return mAnswerSet.contains(String.valueOf(option));
    }

    /**
     * Marks or unmarks an option. A single-choice or judge item keeps only the last option marked.
     */
    public void toggle(int option) {
        String key = String.valueOf(option);
        if (mAnswerSet.contains(key)) {
            mAnswerSet.remove(key);
        } else {
            if (!isMultiple()) {
                mAnswerSet.clear();
            }
            mAnswerSet.add(key);
        }
    }
}
