package com.valrevio.kdtk.exam.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a synthesis item (ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER): a text and
 * pictures. As an answer list it is the text followed by the picture addresses joined with commas,
 * the form FinishExerciseDTO.getUserWriteAnswerHtml reads.
 */
public class ZongheAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private List<String> imageList = new ArrayList<String>();

    public ZongheAnswer() {
    }

    public ZongheAnswer(String text, List<String> imageList) {
        this.text = text;
        if (imageList != null) {
            this.imageList = new ArrayList<String>(imageList);
        }
    }

    /**
     * Reads an answer list: entry 0 the text, entry 1 the pictures.
     */
    public static ZongheAnswer fromAnswerList(List<String> answers) {
        ZongheAnswer answer = new ZongheAnswer();
        if (answers != null && answers.size() > 0) {
            answer.text = answers.get(0);
            if (answers.size() > 1 && answers.get(1) != null) {
                for (String each : answers.get(1).split(",")) {
                    if (each.trim().length() > 0) {
                        answer.imageList.add(each.trim());
                    }
                }
            }
        }
        return answer;
    }

    /**
     * The answer list: nothing when there is neither text nor picture.
     */
    public List<String> toAnswerList() {
        List<String> answers = new ArrayList<String>();
        boolean hasText = text != null && text.trim().length() > 0;
        if (!hasText && imageList.isEmpty()) {
            return answers;
        }
        answers.add(text == null ? "" : text);
        if (!imageList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String each : imageList) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(each);
            }
            answers.add(sb.toString());
        }
        return answers;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList == null ? new ArrayList<String>() : imageList;
    }
}
