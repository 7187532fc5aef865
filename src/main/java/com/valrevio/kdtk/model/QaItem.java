package com.valrevio.kdtk.model;

/**
 * A question of the Q&amp;A list (QAActivity): its course, when it was asked, the asker's words and
 * the question, and the counts of its reactions, all as the list shows them.
 */
public class QaItem {

    /** 科目名称 */
    private String courseName;
    /** 科目名称的底色，如 "#00AEFF" */
    private String bgColor;
    /** 问题发布时间 */
    private String time;
    /** 问题描述信息 */
    private String qaDesc;
    /** 问题的内容 */
    private String qaContent;
    /** 赞一个的人数 */
    private String praise;
    /** 鄙视的人数 */
    private String despise;
    /** 求指点（回复）的人数 */
    private String reply;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getQaDesc() {
        return qaDesc;
    }

    public void setQaDesc(String qaDesc) {
        this.qaDesc = qaDesc;
    }

    public String getQaContent() {
        return qaContent;
    }

    public void setQaContent(String qaContent) {
        this.qaContent = qaContent;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getDespise() {
        return despise;
    }

    public void setDespise(String despise) {
        this.despise = despise;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
