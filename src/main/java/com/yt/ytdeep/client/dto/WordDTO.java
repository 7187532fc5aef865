/*
 * Holds one word's data for transfer and Java serialization. The data covers the word, its
 * language, phonetics, audio links and local resource ids, meaning, related sentence ids, task and
 * viewed status, timestamps, owner and exercise type. It also holds lists of answers and
 * sentences, which stay null until they are set or the first add call creates them. Integer
 * constants give named codes for language, task status, the viewed flag and exercise type.
 * toString prints every field, including both lists.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 词汇 (word) Web Service Data Transfer Object
 */
public class WordDTO extends BaseDTO implements Serializable {

    /**
     * Java serialization checks this value against the one in a stored stream, so keeping it fixed
     * lets older serialized words load while the fields still match.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Language codes 1 to 3, boxed as Integer like the language field.
     */
    public static final Integer WORD_LANGUAGE_ENG = 1;
    public static final Integer WORD_LANGUAGE_JPAN = 2;
    public static final Integer WORD_LANGUAGE_KOREAN = 3;

    /**
     * Task status codes: done is 2, not 1. Compare them with equals rather than ==, because boxed
     * values outside -128 to 127, such as 404, are not guaranteed to be the same object.
     */
    public static final Integer WORD_TASKSTATUS_UNDONE = 0;
    public static final Integer WORD_TASKSTATUS_DONE = 2;
    public static final Integer WORD_TASKSTATUS_NOT_FOUND = 404;
    /**
     * A Long, matching the type of the userId field.
     */
    public static final Long WORD_STANDARD_USER_ID = 22L;


    /**
     * Viewed flag codes, 0 for no and 1 for yes.
     */
    public static final Integer WORD_VIEWED_NO = 0;
    public static final Integer WORD_VIEWED_YES = 1;


    /**
     * Exercise type codes numbered 1 to 5.
     */
    public static final Integer EXERCISE_TYPE_NAME_MEAN = 1;
    public static final Integer EXERCISE_TYPE_MEAN_NAME = 2;
    public static final Integer EXERCISE_TYPE_MP3_MEAN = 3;
    public static final Integer EXERCISE_TYPE_TIANKONG_MEAN_NAME = 4;
    public static final Integer EXERCISE_TYPE_TIANKONG_MP3_NAME = 5;
    private Long id;
    private String name;
    private Integer language;
    /**
     * 词汇图片
     */
    private String imgs;
    /**
     * 词汇读音
     */
    private String phEn;
    /**
     * 词汇读音
     */
    private String phAm;
    /**
     * 难度
     */
    private Integer degree;
    /**
     * 词汇英文MP3下载地址
     */
    private String phEnMp3;
    /**
     * 词汇英文MP3本地Id
     */
    private Long phEnResId;
    /**
     * 词汇美式MP3下载地址
     */
    private String phAmMp3;
    /**
     * 词汇美式MP3本地Id
     */
    private Long phAmResId;
    /**
     * 释义
     */
    private String mean;
    /**
     * 相关例句id
     */
    private String senIds;

    private Integer taskStatus;

    private Date gmtCreate;

    private Date gmtModified;

    private Integer isDelete;

    private Long userId;

    private Integer viewed;

    private String extend;

    private Integer exerciseType;

    /**
     * Null until setAnswers or the first addAnswer, so callers of getAnswers must handle null.
     */
    private List<WordAnswerDTO> answers;

    private List<WordSentenceDTO> sentences;

    /**
     * Creates the list on first use, so an object with no answers keeps answers null.
     */
    public void addAnswer(final WordAnswerDTO answer) {
        if (this.answers == null) {
            this.answers = new ArrayList<WordAnswerDTO>();
        }
        this.answers.add(answer);
    }

    public void addWordSentence(final WordSentenceDTO wordSentence) {
        if (this.sentences == null) {
            this.sentences = new ArrayList<WordSentenceDTO>();
        }
        this.sentences.add(wordSentence);
    }

    /**
     * Returns the stored list itself, so the caller's changes show up in this object.
     */
    public List<WordSentenceDTO> getSentences() {
        return this.sentences;
    }

    /**
     * Replaces the list; a later addWordSentence appends to the list given here, which must then
     * allow add.
     */
    public void setSentences(final List<WordSentenceDTO> sentences) {
        this.sentences = sentences;
    }

    public Long getId() {
        return this.id;
    }

    public Integer getExerciseType() {
        return this.exerciseType;
    }

    public void setExerciseType(final Integer exerciseType) {
        this.exerciseType = exerciseType;
    }

    public List<WordAnswerDTO> getAnswers() {
        return this.answers;
    }

    public void setAnswers(final List<WordAnswerDTO> answers) {
        this.answers = answers;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Integer getViewed() {
        return viewed;
    }

    public void setViewed(final Integer viewed) {
        this.viewed = viewed;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Integer getLanguage() {
        return this.language;
    }

    public void setLanguage(final Integer language) {
        this.language = language;
    }

    public String getImgs() {
        return this.imgs;
    }

    public void setImgs(final String imgs) {
        this.imgs = imgs;
    }

    public String getPhEn() {
        return this.phEn;
    }

    public void setPhEn(final String phEn) {
        this.phEn = phEn;
    }

    public String getPhAm() {
        return this.phAm;
    }

    public void setPhAm(final String phAm) {
        this.phAm = phAm;
    }

    public Integer getDegree() {
        return this.degree;
    }

    public void setDegree(final Integer degree) {
        this.degree = degree;
    }

    public String getPhEnMp3() {
        return this.phEnMp3;
    }

    public void setPhEnMp3(final String phEnMp3) {
        this.phEnMp3 = phEnMp3;
    }

    public String getPhAmMp3() {
        return this.phAmMp3;
    }

    public void setPhAmMp3(final String phAmMp3) {
        this.phAmMp3 = phAmMp3;
    }

    public String getMean() {
        return this.mean;
    }

    public void setMean(final String mean) {
        this.mean = mean;
    }

    public String getSenIds() {
        return this.senIds;
    }

    public void setSenIds(final String senIds) {
        this.senIds = senIds;
    }

    public Integer getTaskStatus() {
        return this.taskStatus;
    }

    public void setTaskStatus(final Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Date getGmtCreate() {
        return this.gmtCreate;
    }

    public void setGmtCreate(final Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return this.gmtModified;
    }

    public void setGmtModified(final Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Integer getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(final Integer isDelete) {
        this.isDelete = isDelete;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }

    public Long getPhEnResId() {
        return phEnResId;
    }

    public void setPhEnResId(final Long phEnResId) {
        this.phEnResId = phEnResId;
    }

    public Long getPhAmResId() {
        return phAmResId;
    }

    public void setPhAmResId(final Long phAmResId) {
        this.phAmResId = phAmResId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(final String extend) {
        this.extend = extend;
    }

    /**
     * Formats each list through its own toString, so every answer and sentence is printed by its
     * class; strings are shown in quotes, and numbers and dates are not.
     */
    @Override
    public String toString() {
        return "WordDTO{" + "id=" + id + ", name='" + name + '\'' + ", language=" + language + ", imgs='" + imgs
                + '\'' + ", phEn='" + phEn + '\'' + ", phAm='" + phAm + '\'' + ", degree=" + degree
                + ", phEnMp3='" + phEnMp3 + '\'' + ", phEnResId=" + phEnResId + ", phAmMp3='" + phAmMp3 + '\''
                + ", phAmResId=" + phAmResId + ", mean='" + mean + '\'' + ", senIds='" + senIds + '\''
                + ", taskStatus=" + taskStatus + ", gmtCreate=" + gmtCreate + ", gmtModified=" + gmtModified
                + ", isDelete=" + isDelete + ", userId=" + userId + ", viewed=" + viewed + ", extend='" + extend
                + '\'' + ", exerciseType=" + exerciseType + ", answers=" + answers + ", sentences=" + sentences + '}';
    }
}
