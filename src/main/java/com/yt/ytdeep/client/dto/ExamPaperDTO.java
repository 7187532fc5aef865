/*
 * Holds one exam paper's metadata and the questions it is built from, stored as comma-separated
 * strings of question signatures, ids and scores. addExamItemSign grows the signature string one
 * entry at a time. examItemScore finds a question's score through a map that initExamItemScoreMaps
 * builds on first use, pairing examItemIds with examItemScores position by position. The setters
 * do not rebuild that map, so after either string changes, initExamItemScoreMaps must be called
 * again before lookups see the new values. The other members are plain getters and setters.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;
import com.ralriro.tool.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**试卷信息*/
public class ExamPaperDTO  extends BaseDTO implements Serializable{
    private static final long serialVersionUID = 1L;
    
    /**试卷的类型 1.真题  2.练习   3.模拟  4.套装*/
    public static final Integer EXAMPAPER_PAPERTYPE_REALLY = 1;
    /**
     * Codes for paperType, alongside EXAMPAPER_PAPERTYPE_REALLY.
     */
    public static final Integer EXAMPAPER_PAPERTYPE_EXERCISE = 2;
    public static final Integer EXAMPAPER_PAPERTYPE_SIMULATION = 3;
    public static final Integer EXAMPAPER_PAPERTYPE_SUIT= 4;
    
	/** 试卷主键 **/
	private Long id;
	/** 标题*/
	private String title;
	/**上传文件路径**/
	private String filePath;
	/** 创建人*/
    private String createUser;
    /** 价格 */
    private Long price;
    /** 原始年份*/
    private String originalYear;
    /** 难度系数 */
    private Float difficulty;
    /**复杂度**/
    private Float complexRate;
    /** 考试开始时间*/
    private Date simulationBegin;
    /** 考试结束时间*/
    private Date simulationEnd;
    /** 允许的考试时长 */
    private Long allowedTime;
    /** 试卷类型：1：真题；2：练习；3：模拟；4, 套装；*/
    private Integer paperType;
    /** 试卷考查类型*/
    private Integer excerType;
    /**是否删除**/
    private Integer isDelete;
    /** 创建时间*/
    private Date gmtCreate;
    /** 更新时间*/
    private Date gmtModified;
    /** 课程主键*/
    private Long courseId;
    /**浏览人数*/
    private Integer uvCounts;
    /**查阅人数+完成人数*/
    private Integer avCounts;
    /** 完成次数 */
    private Integer exerciseCount;
    /**试卷总描述**/
    private String description;
    /** 试题签名列表 */
	private String examItemSigns;
	/** 试题id列表，与分值列表顺序对应*/
	private String examItemIds;
	/** 试题真实id列表*/
	private String examItemRealIds;
	/** 试题分值列表  */
	private String examItemScores;
	/** 平均分*/
	private Long avgScore;
	/** 试卷视频*/
    private String videoPath;
    /** 签名 */
	private String idSign;
	/**试题序号映射*/
	private Map<String, String> itemIndexMap;
	/** 生成条件 */
	private String genCondition;
	/** 试题id与分值的映射*/
	private transient Map<String, Float> examItemScoreMaps;
	private Long score;
	private Integer status;
	/**材料id映射**/
	private Map<String, List<Long>> materialIdMap;
	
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
	
	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public String getFilePath() {
		return filePath;
	}
	public String getExamItemRealIds() {
		return examItemRealIds;
	}
	public void setExamItemRealIds(String examItemRealIds) {
		this.examItemRealIds = examItemRealIds;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public Long getScore() {
		return score;
	}
	public void setScore(Long score) {
		this.score = score;
	}
	public Integer getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(Integer delete) {
		isDelete = delete;
	}
	public Long getAvgScore() {
		return avgScore;
	}
	public void setAvgScore(Long avgScore) {
		this.avgScore = avgScore;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Date getGmtModified() {
		return gmtModified;
	}
	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
	public Integer getPaperType() {
		return paperType;
	}
	public void setPaperType(Integer paperType) {
		this.paperType = paperType;
	}
	public String getExamItemIds() {
		return examItemIds;
	}
	public void setExamItemIds(String examItemIds) {
		this.examItemIds = examItemIds;
	}
	public Date getSimulationBegin() {
		return simulationBegin;
	}
	public void setSimulationBegin(Date simulationBegin) {
		this.simulationBegin = simulationBegin;
	}
	public Long getAllowedTime() {
		return allowedTime;
	}
	public void setAllowedTime(Long allowedTime) {
		this.allowedTime = allowedTime;
	}
	public Float getComplexRate() {
		return complexRate;
	}
	public void setComplexRate(Float complexRate) {
		this.complexRate = complexRate;
	}
	public Date getGmtCreate() {
		return gmtCreate;
	}
	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
	public Float getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(Float difficulty) {
		this.difficulty = difficulty;
	}
	public Long getCourseId() {
		return courseId;
	}
	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public Long getPrice() {
		return price;
	}
	public void setPrice(Long price) {
		this.price = price;
	}
	public String getOriginalYear() {
		return originalYear;
	}
	public void setOriginalYear(String originalYear) {
		this.originalYear = originalYear;
	}
	public Date getSimulationEnd() {
		return simulationEnd;
	}
	public void setSimulationEnd(Date simulationEnd) {
		this.simulationEnd = simulationEnd;
	}
	public Integer getExcerType() {
		return excerType;
	}
	public void setExcerType(Integer excerType) {
		this.excerType = excerType;
	}
	public Integer getUvCounts() {
		return uvCounts;
	}
	public void setUvCounts(Integer uvCounts) {
		this.uvCounts = uvCounts;
	}
	public Integer getAvCounts() {
		return avCounts;
	}
	public void setAvCounts(Integer avCounts) {
		this.avCounts = avCounts;
	}
	public Integer getExerciseCount() {
		return exerciseCount;
	}
	public void setExerciseCount(Integer exerciseCount) {
		this.exerciseCount = exerciseCount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getExamItemSigns() {
		return examItemSigns;
	}
	public void setExamItemSigns(String examItemSigns) {
		this.examItemSigns = examItemSigns;
	}
	
	/**
	 * 追加一个试题签名
	 */
	public void addExamItemSign(String itemSign){
		// When StringUtil.isBlank reports the current value as blank, it is replaced rather than
		// appended to, so the first signature gets no leading comma: adding "a" then "b" gives
		// "a,b".
		if(StringUtil.isBlank(examItemSigns)){
			examItemSigns = itemSign;
		}else{
			// Duplicates are not filtered, so adding "a" twice gives "a,a".
			examItemSigns += ","+itemSign;
		}
	}
	public String getIdSign() {
		return idSign;
	}
	public void setIdSign(String idSign) {
		this.idSign = idSign;
	}
	public String getGenCondition() {
		return genCondition;
	}
	public void setGenCondition(String genCondition) {
		this.genCondition = genCondition;
	}
	public String getExamItemScores() {
		return examItemScores;
	}
	public void setExamItemScores(String examItemScores) {
		this.examItemScores = examItemScores;
	}
	/**
	 * 获取试题分值
	 */
	public Float examItemScore(Long itemId){
		// The map is built once and then reused. Because examItemScoreMaps is transient, it is
		// null again after Java deserialization and gets rebuilt on the next call.
		if(examItemScoreMaps==null){
			initExamItemScoreMaps();
		}
		// Keys are id strings, so itemId 11 looks up "11" and a null itemId looks up "null". An id
		// not in the list returns null, and so does every id when the strings were blank or their
		// counts differed.
		return examItemScoreMaps.get(""+itemId);
	}
	
	/**
	 * 初始化试题id-分值的映射
	 */
	public void initExamItemScoreMaps(){
		// A new map is assigned on every call, so calling again after setExamItemIds or
		// setExamItemScores drops the old scores.
		examItemScoreMaps = new HashMap<String, Float>();
		// If either string is blank, the map stays empty.
		if(StringUtil.isNotBlank(examItemIds)&&StringUtil.isNotBlank(examItemScores)){
			// String.split drops trailing empty entries, so "11,12," yields two ids. Entries are
			// not trimmed, so " 12" is a different key from "12".
			String[] examItemIdArray = examItemIds.split(",");
			String[] examItemScoreArray = examItemScores.split(",");
			
			//保证id个数与分值个数一致
			if(examItemIdArray.length!=examItemScoreArray.length){
				// A count mismatch leaves the map empty instead of pairing part of the lists: ids
				// "11,12" with scores "2" give no scores at all.
				return;
			}
			for(int i = 0;i<examItemIdArray.length;i++){
				// Pairs entries by position: ids "11,12" with scores "2,3.5" map 11 to 2.0 and 12
				// to 3.5, and a repeated id keeps its last score. A non-numeric score throws
				// NumberFormatException, leaving only the earlier entries in an already assigned,
				// non-null map that examItemScore will not rebuild.
				examItemScoreMaps.put(examItemIdArray[i],Float.valueOf(examItemScoreArray[i]));
			}
		}
	}
}
