/*
 * Carries one paper's answer card: the paper id, title and type, the practice type, and several
 * per-item lists that are held as single strings. The class only stores values and has no logic.
 */
package com.yt.ytdeep.client.dto;

import java.io.Serializable;

public class PaperExamCradDTO implements Serializable{
    private static final long serialVersionUID = 7233682498427522433L;
    private Long paperId;   //习题卷子id
    private String paperTitle; //习题标题
    /**
     * This and the following Str fields carry a list as one string. The class does not split them
     * or check that their item counts agree.
     */
    private String itemIdsStr;//习题项列表
    private String selectionNumsStr;//每道题的选择项数列表
    private Integer paperType;//卷子类型
    private String answerTypesStr;//每道题的选择的答案的类型的列表
    /**
     * Holds only the types of items that are not choice questions.
     */
    private String answerTypeTexts;//选择题以外的题目的类型，用户需要以文字显示的
    private Integer excerType;//题目练习类型

    public Long getPaperId() {
        return paperId;
    }

    public void setPaperId(Long paperId) {
        this.paperId = paperId;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public String getItemIdsStr() {
        return itemIdsStr;
    }

    public void setItemIdsStr(String itemIdsStr) {
        this.itemIdsStr = itemIdsStr;
    }

    public String getSelectionNumsStr() {
        return selectionNumsStr;
    }

    public void setSelectionNumsStr(String selectionNumsStr) {
        this.selectionNumsStr = selectionNumsStr;
    }

    public String getAnswerTypesStr() {
        return answerTypesStr;
    }

    public void setAnswerTypesStr(String answerTypesStr) {
        this.answerTypesStr = answerTypesStr;
    }

    public String getAnswerTypeTexts() {
        return answerTypeTexts;
    }

    public void setAnswerTypeTexts(String answerTypeTexts) {
        this.answerTypeTexts = answerTypeTexts;
    }

    public Integer getExcerType() {
        return excerType;
    }

    public void setExcerType(Integer excerType) {
        this.excerType = excerType;
    }

    public Integer getPaperType() {
        return paperType;
    }

    public void setPaperType(Integer paperType) {
        this.paperType = paperType;
    }
}
