/*
 * Gathers what is shown after an exercise is submitted: the exercise and item ids with their
 * signatures, the score and ranking figures, a per-item right or wrong list, past scores, channel
 * details and the user's answers keyed by item id. The add methods build the result list and the
 * signature string one item at a time. The answer helpers read userAnswers and render one item's
 * answer either as letters or as HTML. setUserAnswers must therefore run before any answer helper
 * is called.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.tool.IListToStringGetVal;
import com.ralriro.tool.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinishExerciseDTO implements Serializable {
    private static final long serialVersionUID = 3398113360715109950L;

    private Long exerciseId; //习题编号
    private String examItemIds;//习题项
    /**
     * Comma-joined, in call order, by addExamItemSign; it can also be replaced whole through
     * setExamItemSigns.
     */
    private String examItemSigns;//习题项加密签名
    private String exerciseIdSign;//习题编号加密签名
    private Integer personCounts;//总人数
    private Integer score;//得分
    private Integer totalScore;//总分
    private Integer totalCounts;//总重考人数
    private Integer avCounts;//平均得分人数
    private String rankDesc;//排名说明
    private Integer rightCount;//正确题目数
    private Integer itemTotalCount;//题目总数
    private String examTitle;//习题标题
    private Integer paperType;//试卷类型
    private String submitTime;//提交答卷时间
    /**
     * Starts as an empty list, so addExerciseResult can append at once; setExerciseResultList may
     * still swap in null or another list.
     */
    private List<Boolean> exerciseResultList = new ArrayList<>();//题目结果队列
    private List<Integer> historyScore;//历史分数
    private Boolean hasGenCondition;//是否达到生成评估卷条件
    private List<ExamChannelDeatil> channelDetails;//测试通道细节
    /**
     * Keyed by item id; each value holds one item's answer parts, which getUserChooseAnswer and
     * getUserWriteAnswerHtml read in different ways.
     */
    private Map<Long,List<String>> userAnswers;//用户回答
    /**
     * Keys and values are both strings, so an item id must be turned into a string before lookup.
     */
    private Map<String,String> itemIndexMap;//[题目id：第几题]映射关系
    private Map<String,List<Long>> materialIdMap; //理解知识点材料与习题映射关系

    public Map<String, List<Long>> getMaterialIdMap() {
        return materialIdMap;
    }

    public void setMaterialIdMap(Map<String, List<Long>> materialIdMap) {
        this.materialIdMap = materialIdMap;
    }

    public Map<String, String> getItemIndexMap() {
        return itemIndexMap;
    }

    public void setItemIndexMap(Map<String, String> itemIndexMap) {
        this.itemIndexMap = itemIndexMap;
    }

    public Map<Long, List<String>> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(Map<Long, List<String>> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(Long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExamItemIds() {
        return examItemIds;
    }

    public void setExamItemIds(String examItemIds) {
        this.examItemIds = examItemIds;
    }

    public Integer getPersonCounts() {
        return personCounts;
    }

    public void setPersonCounts(Integer personCounts) {
        this.personCounts = personCounts;
    }

    public Integer getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(Integer totalCounts) {
        this.totalCounts = totalCounts;
    }

    public String getRankDesc() {
        return rankDesc;
    }

    public void setRankDesc(String rankDesc) {
        this.rankDesc = rankDesc;
    }

    public Integer getAvCounts() {
        return avCounts;
    }

    public void setAvCounts(Integer avCounts) {
        this.avCounts = avCounts;
    }

    public Integer getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getItemTotalCount() {
        return itemTotalCount;
    }

    public void setItemTotalCount(Integer itemTotalCount) {
        this.itemTotalCount = itemTotalCount;
    }

    public Integer getRightCount() {
        return rightCount;
    }

    public void setRightCount(Integer rightCount) {
        this.rightCount = rightCount;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public List<Boolean> getExerciseResultList() {
        return exerciseResultList;
    }

    public void setExerciseResultList(List<Boolean> exerciseResultList) {
        this.exerciseResultList = exerciseResultList;
    }

    public List<Integer> getHistoryScore() {
        return historyScore;
    }

    public void setHistoryScore(List<Integer> historyScore) {
        this.historyScore = historyScore;
    }

    public List<ExamChannelDeatil> getChannelDetails() {
        return channelDetails;
    }

    public void setChannelDetails(List<ExamChannelDeatil> channelDetails) {
        this.channelDetails = channelDetails;
    }

    /**
     * Re-creates the list when a setter has left it null, then appends; the order of calls gives
     * the item order.
     */
    public void addExerciseResult(Boolean result){
        if(this.exerciseResultList == null){
            this.exerciseResultList = new ArrayList<>();
         }
        this.exerciseResultList.add(result);
    }
    /**
     * The first non-blank call replaces the field and later calls append after a comma: "s1" then
     * "s2" gives "s1,s2". A blank field, including null, counts as empty.
     */
    public void addExamItemSign(String sign){
        if(StringUtil.isBlank(this.examItemSigns)){
            this.examItemSigns = sign;
         }else{
            this.examItemSigns = this.examItemSigns + "," + sign;
        }
    }

    public void setExamItemSigns(String examItemSigns) {
        this.examItemSigns = examItemSigns;
    }

    public String getExerciseIdSign() {
        return exerciseIdSign;
    }

    public void setExerciseIdSign(String exerciseIdSign) {
        this.exerciseIdSign = exerciseIdSign;
    }

    public String getExamItemSigns() {
        return examItemSigns;
    }

    public Integer getPaperType() {
        return paperType;
    }

    public void setPaperType(Integer paperType) {
        this.paperType = paperType;
    }

    public Boolean getHasGenCondition() {
        return hasGenCondition;
    }

    public void setHasGenCondition(Boolean hasGenCondition) {
        this.hasGenCondition = hasGenCondition;
    }

    /**
     *  通过习题id获取用户回答结果
     */
    public List<String> getUserAnswer(Long examItemId){
        // Reads userAnswers directly, so the map must be non-null. Returns null when the item has
        // no entry.
        return this.userAnswers.get(examItemId);
    }

    /**
     * 用户选择题
     */
    public String getUserChooseAnswer(Long examItemId){
        // A missing or empty answer gives "" without calling listToString. Otherwise each stored
        // string is turned into a letter by getVal below and the letters are passed to
        // StringUtil.listToString with a comma separator.
        List<String> answer = this.getUserAnswer(examItemId);
        if(answer == null || answer.size() == 0){
            return "";
        }
        return StringUtil.listToString(answer, ",",new IListToStringGetVal(){
            public String getVal(Object t) {
                String returnVal = "";
                // Input that is not a number, or null, makes Integer.valueOf throw. The catch
                // keeps returnVal as "", so that element becomes an empty string and the call does
                // not fail.
                try {
                    Integer key = Integer.valueOf((String)t);
                    // Adds the code of 'A' (65) to a zero-based option index: "0" gives "A" and
                    // "2" gives "C".
                    returnVal = ((char)(key + 65))+"";
                }catch(Throwable t1){
                   //不处理
                }
                return returnVal;
            }
        });
    }

    /**
     * 用户解答题
     */
    public String getUserWriteAnswerHtml(Long examItemId,Integer itemType){
        // Builds HTML for the synthesis answer type. The first answer element is the text and the
        // optional second element is a comma-separated list of image URLs.
        List<String> answer = getUserAnswer(examItemId);
        if(answer == null || answer.size() == 0){
            return "";
        }
        String html = "<div>";
            // Integer.equals is false for a null itemType, so only the synthesis type adds any
            // content.
            if(ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER.equals(itemType)){
                String txtContent = answer.get(0);
                // The text is escaped so that user input cannot add tags to the page.
                html +=  "<div>"+escapeHtml(txtContent)+"</div>";
                // A one-element answer has text only, and no image block is written.
                if(answer.size()>1){
                    html += "<div>";
                    String imgsUrl = answer.get(1);
                    if(StringUtil.isNotBlank(imgsUrl)){
                        // "a.png,b.png" splits into two elements and yields two img tags. Each URL
                        // is escaped because it is placed inside a single-quoted src.
                        String[] imgs = imgsUrl.split(",");
                        for(String img : imgs){
                            html += "<img src='"+escapeHtml(img)+"'/>";
                        }
                    }
                    html += "</div>";
                }
                html +="</div>";
            }
        return html;
    }

    /**
     * Escapes the five characters that matter in HTML text and quoted attributes; the single quote
     * matters because src is written in single quotes. Example: "a<b" becomes "a&lt;b". Null
     * becomes "".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        // The capacity is the input length; the builder grows when an entity replaces a character.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
